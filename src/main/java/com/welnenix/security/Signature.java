/*
 * Builds a request signature by hashing the secret key, HTTP method, request path, name-sorted
 * parameters and body with SHA-256, then Base64-encoding the digest. The path must start with a
 * slash, or URISyntaxException is thrown.
 */
package com.welnenix.security;

import java.net.URISyntaxException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Signature
{
	/**
	 * Names are sorted so the result does not depend on Hashtable order; for example, {b=2, a=1}
	 * with an empty separator gives a=1b=2.
	 */
	private String concatenateParams(java.util.Hashtable<String,String> params, String separator)
	{
		//sort the parameters by name
		java.util.Vector<String> names= new java.util.Vector<String>(params.keySet());
		java.util.Collections.sort(names);
		java.util.Enumeration<String> e = names.elements();
		String paramStr="";
		
		while(e.hasMoreElements())
		{
			String name = e.nextElement();
			String val= params.get(name);
			
			if(!paramStr.isEmpty())
				paramStr+=separator;
							
			
			paramStr+= name + "=" + val;
		}
		
		return paramStr;
	}

	
	public String generateSignature(String secKey, String HTTPMethod, String requestPath, 
			java.util.Hashtable<String, String> params,
			String requestBody) throws URISyntaxException, NoSuchAlgorithmException, UnsupportedEncodingException
	{
		if(!requestPath.startsWith("/"))
			throw new URISyntaxException("Request Path Must start with a /", requestPath);
		
		
		String strtosign = secKey + HTTPMethod + requestPath;
		strtosign += concatenateParams(params, "");
		strtosign += requestBody;
		
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		sha.reset();
		byte[] hashedStr = sha.digest(strtosign.getBytes());
		/*BASE 64 Encode; the trailing padding character is cut off below*/
		String base64Str = android.util.Base64.encodeToString(hashedStr, android.util.Base64.NO_WRAP);
		
		// A SHA-256 digest is 32 bytes, which Base64 turns into 43 characters plus one padding
		// character, so keeping 43 drops just the padding.
		return base64Str.substring(0, 43);
	}

}
