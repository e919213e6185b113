/*
 * Callbacks reporting whether posting a tweet succeeded or failed.
 */
package nl.belbetra.hoogvliet.interfaces;

public interface TwitterPostingDelegate {

	public abstract void didTweetPosted();

	public abstract void didFailTweetPosted();

}
