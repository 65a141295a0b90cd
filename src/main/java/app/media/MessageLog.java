package app.media;

import java.util.Vector;

/** simple log of messages */
public class MessageLog
{
  /**
   * Each entry is a two-element array of the message and the exception text; null inputs are
   * stored as empty strings.
   */
  private static Vector messages = new Vector();

  public static void log( Throwable e, String message )
  {
    String[] m = {"", ""};

    if( message != null ) {
      m[0] = message;
      System.out.println( m[0] );
    } else {
      m[0] = "";
      System.out.println( m[0] );
    }
    if( e != null ) {
      m[1] = e.toString();
    } else {
      m[1] = "";
    }
    messages.addElement( m );
  }
}
