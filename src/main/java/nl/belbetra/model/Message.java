/*
 * Stored message text keyed by code and languageCode, with an autoNumber id.
 */
package nl.belbetra.model;

import nl.dornevio.android.data.dao.annotations.Column;

public class Message {
    @Column (autoNumber = true)
	public Long id;

	@Column(nullable = false)
	public String languageCode;
	
	@Column(nullable = false)
	public String code;
	
	@Column(nullable = false)
	public String message;
}
