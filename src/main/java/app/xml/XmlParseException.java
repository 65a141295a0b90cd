/*
 * Unchecked parse error whose message names the element, or "the XML definition" when the element
 * is null, plus the line and the detail.
 */
package app.xml;

public class XmlParseException extends RuntimeException {
	private int line;

	public XmlParseException(String element, int line, String message) {
		super("XML Parse Exception during parsing of " + (element == null ? "the XML definition" : "a " + element + " element") + " at line " + line + ": " + message);
		this.line = line;
	}
}
