/*
 * Callback that hands over the text confirmed in the text editor.
 */
package nl.belbetra.hoogvliet.app;

public interface TextEditorListener {
	public void onConfirmClick(String text);
}
