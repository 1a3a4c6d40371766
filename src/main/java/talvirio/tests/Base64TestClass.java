/*
 * Decodes two hard-coded Base64 strings with Base64Coder and prints each one as text and as signed
 * byte values. It copies the second array from byte offset 9 onward into a fixed 2872-byte buffer.
 * It then parses the first decoded array and that buffer with the IAIK ASN1 class, printing the
 * component count, a component value and a structure dump. Finally it Base64-encodes the buffer
 * again and prints it. ReadFile rebuilds a byte array from a text dump of "[index] byte value"
 * lines, with one value per line.
 */
package talvirio.tests;

import iaik.asn1.ASN1;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;

import talvirio.utils.Base64Coder;
import talvirio.utils.XMLParserClass;

public class Base64TestClass
{
	/**
	 * Any decode, parse or index failure propagates out of main as an exception and ends the run.
	 */
	public static void main(String[] args) throws Exception
	{	
		new XMLParserClass();
		// Collects the bytes of xadesb from index 9 on, cast to char. Only its length is printed
		// later, and that length equals xadesb.length - 9.
		StringBuffer sb = new StringBuffer();
		String java1 = "MIILbgYJKoZIhvcNAQcCoIILXzCCC1sCAQMxCzAJBgUrDgMCGgUAMIGCBgsqhkiG9w0BCRABBKBzBHEwbwIBAQYKKwYBBAGpPQECAjAhMAkGBSsOAwIaBQAEFP2LrK7b89ZGav/uVVbuC8qKO8DcAgcROvyRHmYsGA8yMDA4MDkwMzA3MTQyOFqgIYYfaHR0cDovL3RpbWVzdGFtcGluZy5lZGVsd2ViLmZyL6CCB3kwggQRMIIC+aADAgECAggBAjcmA1UoFTANBgkqhkiG9w0BAQQFADBwMQswCQYDVQQGEwJGUjEVMBMGA1UEChMMRWRlbFdlYiBTLkEuMSgwJgYDVQQLEx9DbGVwc3lkcmUgRGVtb25zdHJhdGlvbiBTZXJ2aWNlMSAwHgYDVQQDExdUaW1lIFN0YW1waW5nIEF1dGhvcml0eTAeFw0wMjA2MTAxNjIwNDFaFw0yMjA2MDUxNjIwNDFaMIGGMQswCQYDVQQGEwJGUjEVMBMGA1UEChMMRWRlbFdlYiBTLkEuMTMwMQYDVQQLEypQcm9qZWN0IEs3IElsbGlkaXVtIFVsdHJhc3BhY2UgR2FzIEZhY3RvcnkxKzApBgNVBAMTIkV4cGVyaW1lbnRhbCBUaW1lIFN0YW1waW5nIFNlcnZpY2UwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDLMk930dBaOmY8KLNApjNjE/setrkcYo9+xGr6jpL4dkEi7VNoXCotAulIsguH7AabKMNaT0q9sLBSsvF+5G48BC1tURHTWEvSbwJWdzMTv1/BP8yu3DIZEcC46AyQYV0d5MKD1Xs+y4LlraP9q78prExrxJa3GtCZcuGjqmAh18uAEjFxGBYQSeUxSWwQq2Kxar/Jief8LwBA/IMLBVTlEUg3QmAgirsynoU/lVql+2uHrLHbhLk7JfWz0qKnt+NwCMWkVwRNUsKiLm78nVTRJuI7/9Y6kRjJJ389g4l6DY3klHRTeI5GI86eOzx4wkF3ZqxYNrofwthZ0tbVFZEHAgMBAAGjgZcwgZQwFgYDVR0lAQH/BAwwCgYIKwYBBQUHAwgwTgYIKwYBBQUHAQsEQjBAMD4GCCsGAQUFBzADhjJodHRwOi8vdGltZXN0YW1waW5nLmVkZWx3ZWIuZnIvY2dpLWJpbi9zZXJ2aWNlLXRzcDAqBgNVHREEIzAhhh9odHRwOi8vdGltZXN0YW1waW5nLmVkZWx3ZWIuZnIvMA0GCSqGSIb3DQEBBAUAA4IBAQAxhD+7mjYxI3LI6CqJgSFhBz038rcDF5GN8b3G9v33+bQVD3LroWRL5xThn2SGrrni/bgyqKuWZoiBqyvo4VOIICL1QKY9HrEtG3VsPr6eo5cOdQpFJwFvaClW+bF3rjEMvnEQ3KDB5U1vIXIpB+cJf6EqaJnd3U4hHLhKj0YGlhzUoXpaI2eK7FPJWIPmlCaRO1pMs9eLDSznQIphqwVR2puzk/qJ/13Gar2uLW4KYanH0GmYTqAs9xCsYu+DplYlWJfnU5lPR52wOJ1tjpCO/Xc+dO3fF2OLsDmeq9iMrogt9oUD6B3xUuHOrmgbQWxiHjs5IbRQ37/dZLn29EXvMIIDYDCCAkigAwIBAgIIAQI3JEZlEXgwDQYJKoZIhvcNAQEFBQAwcDELMAkGA1UEBhMCRlIxFTATBgNVBAoTDEVkZWxXZWIgUy5BLjEoMCYGA1UECxMfQ2xlcHN5ZHJlIERlbW9uc3RyYXRpb24gU2VydmljZTEgMB4GA1UEAxMXVGltZSBTdGFtcGluZyBBdXRob3JpdHkwHhcNMDIwNjEwMTU1NDMyWhcNMjIwNjA1MTU1NDMyWjBwMQswCQYDVQQGEwJGUjEVMBMGA1UEChMMRWRlbFdlYiBTLkEuMSgwJgYDVQQLEx9DbGVwc3lkcmUgRGVtb25zdHJhdGlvbiBTZXJ2aWNlMSAwHgYDVQQDExdUaW1lIFN0YW1waW5nIEF1dGhvcml0eTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAPrDF67rt53rq70FfjlDbQRFWHQFpczzbC+Mjnd+wp8SEVx9274jKJqQ0qvGorq9o36ZppkhpdiQuc+nI06gVqDBCkaJjjyRZzf9m6tJF/xKpfLkTG7jahySlwRvfwxc+3TLlX5Mw1gS6KnW8N0SRBXniy6vUcAMX6hl/EehyZgf1OHqvBwaJ7uLVvESVRD0jtifGZwegffbY92INz9xeVuW4l+C1RIZBQ3hPaVtZuQsHu3HTLjfqjjIFWquJX1GKgf5g3fEUe6Q3AXQw/DxX+jU7V00cJGdnwhVfVvljV81WYNOchm7nIjRevwjpYSZtBeKTWyd0KY1gF/K+ySLVB0CAwEAATANBgkqhkiG9w0BAQUFAAOCAQEAvSFryCfr5SdnJz8w5vYUoSQZSVJ3kkRzkTXG9058zG+ND5xVoxhjTvrhUM9klOFfOsy8HFeqNSO2OfN8uOCXD3VxVV/bMGpmlOX0igNJWbvivv7FbkaRVsFP5BWCrBuML9xkd/H53O1eJo0RhstQPOZ8A0bOlkCsOnq+33vKJ3erABuKdg3BjQVI4pDBgIBxnGUjizw/+N4n3dq6WD2Xiz5T3HYZ3DkbuzCg0I/SlM79d+kkbiuPeseaLRZoDtxylK2Ul7sxdAZVihNQ4wVaEDulY7ZNtDNYeV4/lnqGKLB6zB9IFcjn5hNPB0EfLBqbeWkkP6FmoXNdZPAoqD6DPjGCA0UwggNBAgEBMHwwcDELMAkGA1UEBhMCRlIxFTATBgNVBAoTDEVkZWxXZWIgUy5BLjEoMCYGA1UECxMfQ2xlcHN5ZHJlIERlbW9uc3RyYXRpb24gU2VydmljZTEgMB4GA1UEAxMXVGltZSBTdGFtcGluZyBBdXRob3JpdHkCCAECNyYDVSgVMAkGBSsOAwIaBQCgggGeMBoGCSqGSIb3DQEJAzENBgsqhkiG9w0BCRABBDAcBgkqhkiG9w0BCQUxDxcNMDgwOTAzMDcxNDI5WjAjBgkqhkiG9w0BCQQxFgQUGBxZzoLHjWVc0B/l/xZQGb57toYwgYcGCyqGSIb3DQEJEAICMXgxdgIBAAYKKwYBBAGpPQECAgxlSGVsbG8gZml2ZS56ZXRvYmkuY29tLnBsIEV2b2x1dGlvbiBpcyBhIG1pbGxpb24gbGluZSBjb21wdXRlciBwcm9ncmFtIGZhbGxpbmcgaW50byBwbGFjZSBieSBhY2NpZGVudC4wgbIGCyqGSIb3DQEJEAIMMYGiMIGfMIGcMIGZBBT/p3QQRy9AjIBPVi26At3nf5ulUzCBgDB0pHIwcDELMAkGA1UEBhMCRlIxFTATBgNVBAoTDEVkZWxXZWIgUy5BLjEoMCYGA1UECxMfQ2xlcHN5ZHJlIERlbW9uc3RyYXRpb24gU2VydmljZTEgMB4GA1UEAxMXVGltZSBTdGFtcGluZyBBdXRob3JpdHkCCAECNyYDVSgVMA0GCSqGSIb3DQEBAQUABIIBAFyxcPnnMJ0kw4G/Rw+epdCemO0Nso7NR1RD8jebesyRqido3mXGtAHf3rOxdXqw4niz7ty1p+liSvz3eUN+SSlORxkgqaczeXHO37uEA59masXaWj8fVjITRx4ya5Ck086Ddfjrown8e8d8uPyZf4a2e22tF7JxNMwLKvPxujCDDUQUHmZOYhMt6WGGgXfvE8pvI9U8vkk/V/9VwMtBv7389vEwpLvq/9ZCRrZOt3m1532sJubGXUDMAR2ZO8fZJZJqhrI6OVc8XOux9FZVDS1WXB5h/233VgosntxOcqAEh3poMQ5v+OeRb3RB4kyijbdAeDNuVnQhqHfkCl3HnsM=";
		String xades = "MIILPTADAgEAMIILNAYJKoZIhvcNAQcCoIILJTCCCyECAQMxCzAJBgUrDgMCGgUAMIGABgsqhkiG9w0BCRABBKBxBG8wbQIBAQYKKwYBBAGpPQECAjAfMAcGBSsOAwIaBBTRVQA3R0oS6EIpHghvqCMB/XkLQAIHEYdyXvjPbhgPMjAwODEwMzEwNzA5MjFaoCGGH2h0dHA6Ly90aW1lc3RhbXBpbmcuZWRlbHdlYi5mci+gggd5MIIEETCCAvmgAwIBAgIIAQI3JgNVKBUwDQYJKoZIhvcNAQEEBQAwcDELMAkGA1UEBhMCRlIxFTATBgNVBAoTDEVkZWxXZWIgUy5BLjEoMCYGA1UECxMfQ2xlcHN5ZHJlIERlbW9uc3RyYXRpb24gU2VydmljZTEgMB4GA1UEAxMXVGltZSBTdGFtcGluZyBBdXRob3JpdHkwHhcNMDIwNjEwMTYyMDQxWhcNMjIwNjA1MTYyMDQxWjCBhjELMAkGA1UEBhMCRlIxFTATBgNVBAoTDEVkZWxXZWIgUy5BLjEzMDEGA1UECxMqUHJvamVjdCBLNyBJbGxpZGl1bSBVbHRyYXNwYWNlIEdhcyBGYWN0b3J5MSswKQYDVQQDEyJFeHBlcmltZW50YWwgVGltZSBTdGFtcGluZyBTZXJ2aWNlMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAyzJPd9HQWjpmPCizQKYzYxP7Hra5HGKPfsRq+o6S+HZBIu1TaFwqLQLpSLILh+wGmyjDWk9KvbCwUrLxfuRuPAQtbVER01hL0m8CVnczE79fwT/MrtwyGRHAuOgMkGFdHeTCg9V7PsuC5a2j/au/KaxMa8SWtxrQmXLho6pgIdfLgBIxcRgWEEnlMUlsEKtisWq/yYnn/C8AQPyDCwVU5RFIN0JgIIq7Mp6FP5Vapftrh6yx24S5OyX1s9Kip7fjcAjFpFcETVLCoi5u/J1U0SbiO//WOpEYySd/PYOJeg2N5JR0U3iORiPOnjs8eMJBd2asWDa6H8LYWdLW1RWRBwIDAQABo4GXMIGUMBYGA1UdJQEB/wQMMAoGCCsGAQUFBwMIME4GCCsGAQUFBwELBEIwQDA+BggrBgEFBQcwA4YyaHR0cDovL3RpbWVzdGFtcGluZy5lZGVsd2ViLmZyL2NnaS1iaW4vc2VydmljZS10c3AwKgYDVR0RBCMwIYYfaHR0cDovL3RpbWVzdGFtcGluZy5lZGVsd2ViLmZyLzANBgkqhkiG9w0BAQQFAAOCAQEAMYQ/u5o2MSNyyOgqiYEhYQc9N/K3AxeRjfG9xvb99/m0FQ9y66FkS+cU4Z9khq654v24MqirlmaIgasr6OFTiCAi9UCmPR6xLRt1bD6+nqOXDnUKRScBb2gpVvmxd64xDL5xENygweVNbyFyKQfnCX+hKmiZ3d1OIRy4So9GBpYc1KF6WiNniuxTyViD5pQmkTtaTLPXiw0s50CKYasFUdqbs5P6if9dxmq9ri1uCmGpx9BpmE6gLPcQrGLvg6ZWJViX51OZT0edsDidbY6Qjv13PnTt3xdji7A5nqvYjK6ILfaFA+gd8VLhzq5oG0FsYh47OSG0UN+/3WS59vRF7zCCA2AwggJIoAMCAQICCAECNyRGZRF4MA0GCSqGSIb3DQEBBQUAMHAxCzAJBgNVBAYTAkZSMRUwEwYDVQQKEwxFZGVsV2ViIFMuQS4xKDAmBgNVBAsTH0NsZXBzeWRyZSBEZW1vbnN0cmF0aW9uIFNlcnZpY2UxIDAeBgNVBAMTF1RpbWUgU3RhbXBpbmcgQXV0aG9yaXR5MB4XDTAyMDYxMDE1NTQzMloXDTIyMDYwNTE1NTQzMlowcDELMAkGA1UEBhMCRlIxFTATBgNVBAoTDEVkZWxXZWIgUy5BLjEoMCYGA1UECxMfQ2xlcHN5ZHJlIERlbW9uc3RyYXRpb24gU2VydmljZTEgMB4GA1UEAxMXVGltZSBTdGFtcGluZyBBdXRob3JpdHkwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQD6wxeu67ed66u9BX45Q20ERVh0BaXM82wvjI53fsKfEhFcfdu+IyiakNKrxqK6vaN+maaZIaXYkLnPpyNOoFagwQpGiY48kWc3/ZurSRf8SqXy5Exu42ockpcEb38MXPt0y5V+TMNYEuip1vDdEkQV54sur1HADF+oZfxHocmYH9Th6rwcGie7i1bxElUQ9I7YnxmcHoH322PdiDc/cXlbluJfgtUSGQUN4T2lbWbkLB7tx0y436o4yBVqriV9RioH+YN3xFHukNwF0MPw8V/o1O1dNHCRnZ8IVX1b5Y1fNVmDTnIZu5yI0Xr8I6WEmbQXik1sndCmNYBfyvski1QdAgMBAAEwDQYJKoZIhvcNAQEFBQADggEBAL0ha8gn6+UnZyc/MOb2FKEkGUlSd5JEc5E1xvdOfMxvjQ+cVaMYY0764VDPZJThXzrMvBxXqjUjtjnzfLjglw91cVVf2zBqZpTl9IoDSVm74r7+xW5GkVbBT+QVgqwbjC/cZHfx+dztXiaNEYbLUDzmfANGzpZArDp6vt97yid3qwAbinYNwY0FSOKQwYCAcZxlI4s8P/jeJ93aulg9l4s+U9x2Gdw5G7swoNCP0pTO/XfpJG4rj3rHmi0WaA7ccpStlJe7MXQGVYoTUOMFWhA7pWO2TbQzWHleP5Z6hiiweswfSBXI5+YTTwdBHywam3lpJD+hZqFzXWTwKKg+gz4xggMNMIIDCQIBATB8MHAxCzAJBgNVBAYTAkZSMRUwEwYDVQQKEwxFZGVsV2ViIFMuQS4xKDAmBgNVBAsTH0NsZXBzeWRyZSBEZW1vbnN0cmF0aW9uIFNlcnZpY2UxIDAeBgNVBAMTF1RpbWUgU3RhbXBpbmcgQXV0aG9yaXR5AggBAjcmA1UoFTAJBgUrDgMCGgUAoIIBZjAaBgkqhkiG9w0BCQMxDQYLKoZIhvcNAQkQAQQwHAYJKoZIhvcNAQkFMQ8XDTA4MTAzMTA3MDkyNFowIwYJKoZIhvcNAQkEMRYEFGA5XgwYKJrQABondGsxYioIEv2gMFAGCyqGSIb3DQEJEAICMUExPwIBAAYKKwYBBAGpPQECAgwuSGVsbG8gZml2ZS56ZXRvYmkuY29tLnBsIERvIHlvdSBoYXZlIGx5c2RleGlhPzCBsgYLKoZIhvcNAQkQAgwxgaIwgZ8wgZwwgZkEFP+ndBBHL0CMgE9WLboC3ed/m6VTMIGAMHSkcjBwMQswCQYDVQQGEwJGUjEVMBMGA1UEChMMRWRlbFdlYiBTLkEuMSgwJgYDVQQLEx9DbGVwc3lkcmUgRGVtb25zdHJhdGlvbiBTZXJ2aWNlMSAwHgYDVQQDExdUaW1lIFN0YW1waW5nIEF1dGhvcml0eQIIAQI3JgNVKBUwDQYJKoZIhvcNAQEBBQAEggEAq9rWYbp/sS9fcyvXAXFYusA+Oi1fqd9GtxIpIC2HJMn5BGHxNaQrxCNNAOd5gBIILKHSNHsG5lgNkEV2fnKcap/L3dRgG/mRMGZ2vsyGb9VdkesHn693Pv7oau+VWbmPt05ghn7HYEyLeVbGxi+RNkjuCEM81LiT1Yo6NquN/qhkm/AFpG44WvcKl3MzynFeTE4ytOd0x+lcLthcrFwKxptlT1O5IroHMHf3m6Pn69R/biJhzLmLJnJAMsALtg1JEO++Cm/PsYKca+uMmBgzFqjpC/H7kz+vvUHdFmLlM/TO/Tzyv0tnAdmEP1bKxe6HVY7Mh45FCPNxHFly0fofaA==";
		// Whichever string is assigned here becomes javab, which is what the first loop prints and
		// what gets parsed as ASN.1 below.
		String java = java1;
		// Receives xadesb[9..] at offset i-9. xadesb must therefore be at most 2881 bytes long, or
		// the copy loop throws ArrayIndexOutOfBoundsException. If it is shorter, the tail of cut
		// stays zero, and those zeros are both parsed and re-encoded below.
		byte cut[] = new byte[2872];
		
		// decodeString turns the decoded bytes into a String. Bytes that are not printable
		// characters show up as garbled text in the console.
		System.out.println(Base64Coder.decodeString (java));
		System.out.println();
		System.out.println();
		System.out.println(Base64Coder.decodeString (xades));
		
		
		// decode returns the raw bytes. These arrays, not the strings printed above, feed the byte
		// dumps and the ASN.1 parsing.
		byte [] javab =   Base64Coder.decode( java );
		byte [] xadesb =  Base64Coder.decode( xades );
		
		

		// Java bytes are signed, so each value prints in the range -128..127. For example, 0x82
		// prints as -126.
		for( int i = 0; i < javab.length ;i++)
		{
			System.out.print( javab[i] + " " );
		}
		System.out.println();
		
		for( int i = 0; i < xadesb.length ;i++)
		{
			System.out.print( xadesb[i] + " " );
		}
		
		System.out.println();
		
		// Starting at index 9 skips the first nine bytes. The next loop uses the same start, so
		// this row and the labelled "xadesb" row line up with the "cut" row.
		for( int i = 9; i < xadesb.length ;i++)
		{
			System.out.print( xadesb[i] + " " );
		}
		
		
		System.out.println();
		System.out.print( "           xadesb         " );
		
		for( int i = 9; i < xadesb.length ;i++)
		{
			System.out.print( xadesb[i] + " " );
			// A cast from a negative byte to char sign-extends. For example, byte -126 becomes
			// char 0xFF82. This does not change the length that is printed.
			sb.append((char)xadesb[i]);
			// i-9 maps xadesb[9] to cut[0], xadesb[10] to cut[1], and so on.
			cut[i-9] = xadesb[i];
		}
		
		System.out.println();
		System.out.print( "        cut               " );
		for( int i = 0; i < cut.length;i++)
		{
			System.out.print( cut[i] + " " );
		}
		
		
		System.out.println();
		
		// Printed so the two decoded sizes can be compared with the dumps above.
		System.out.println(javab.length);
		System.out.println(xadesb.length);
		
		
		ByteArrayInputStream bis = new ByteArrayInputStream(javab);
		// The ASN1 constructor reads and parses the whole stream. The getComponentAt(1) result on
		// the next line is discarded, and the same call is repeated below to print that
		// component's value.
		ASN1 asn1 = new ASN1(bis);
		asn1.getComponentAt(1);
		
		System.out.println(asn1);
		System.out.println(asn1.countComponents());
		System.out.println(asn1.getComponentAt(1).getValue());
		System.out.println( "======================" );
		// Equals xadesb.length - 9, because one char was appended per copied byte.
		System.out.println( sb.toString().length() );
		
		// This parse starts at what was byte 9 of xadesb, so that byte has to begin a valid ASN.1
		// encoding.
		bis = new ByteArrayInputStream(cut);
		asn1 = new ASN1(bis);
		
		// ASN1.print renders only the first component of the parsed buffer.
		System.out.println(ASN1.print(asn1.getComponentAt(0)));
		
		// Encodes all 2872 bytes of cut, including any zero padding left after the copied data.
		// When padding is present, the output differs from the tail of the xades string.
		char[] base = Base64Coder.encode(cut);
		
		for( int i = 0; i < base.length ; i++)
		{
			System.out.print(base[i]);
		}
	}
	
	/**
	 * Each line of JavaTimeStamp.txt must contain "] " followed by a decimal number. Tabs become
	 * spaces first so that " byte" can be stripped. For example, "[12]\tbyte 48" becomes "[12]
	 * 48", which splits into "[12" and "48".
	 */
	private static byte[] ReadFile() throws Exception
	{
		BufferedReader br = new BufferedReader( new FileReader(new File("JavaTimeStamp.txt")));
		
		
		String line;
		StringBuffer sb = new StringBuffer(); 
		while( ( line = br.readLine() ) != null )
		{
			line = line.replace("\t", " ");
			line = line.replace(" byte", "");
			String[] asPlit = line.split("] ");
			
			// Throws ArrayIndexOutOfBoundsException when a line has no "] ", and
			// NumberFormatException when the text after it is not an integer.
			int b = Integer.parseInt(asPlit[1]);
			// The narrowing cast keeps the low 8 bits, so 200 becomes -56 and 48 stays 48.
			byte by = (byte)b;
			
			sb.append((char)by);
		}
	
		// getBytes turns the collected chars back into bytes with the platform default charset.
		return sb.toString().getBytes();
	}
}
