/*
 * Records each message in a shared static list as a two-string entry of message and throwable
 * text, printing the message to standard output.
 */
package app.media;

import java.util.Vector;

/** simple log of messages */
public class MessageLog
{
  private static Vector messages = new Vector();

  public static void log( Throwable e, String message )
  {
    // A null message or throwable is stored as an empty string, so neither slot of an entry is
    // ever null.
    String[] entry = {"", ""};

    if( message != null ) {
      entry[0] = message;
      System.out.println( entry[0] );
    } else {
      entry[0] = "";
      System.out.println( entry[0] );
    }
    if( e != null ) {
      entry[1] = e.toString();
    } else {
      entry[1] = "";
    }
    messages.addElement( entry );
  }
}
