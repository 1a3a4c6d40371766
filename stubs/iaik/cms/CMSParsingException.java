// Stands in for the IAIK-CMS exception for content that cannot be parsed (checked).
package iaik.cms;

public class CMSParsingException extends CMSException {
}
