/*
 * Provides data access for Message rows, with all behaviour inherited from DataAccessObject.
 */
package nl.belbetra.data;

import nl.dornevio.android.data.dao.DataAccessObject;
import nl.belbetra.model.Message;

public class MessageDao extends DataAccessObject<Message> {

  public MessageDao() {
    super(Message.class);
  }
  
}
