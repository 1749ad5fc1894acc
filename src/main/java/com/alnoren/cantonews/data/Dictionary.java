package com.alnoren.cantonews.data;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Dictionary {

	// splits on whitespace and gives every part placeholder jyutping and english
	public List<Token> tokenize(String text) {
		
		// Default delimiters are space, tab, newline, carriage return and form feed; blank input
		// gives an empty list.
		StringTokenizer strtok = new StringTokenizer(text);
		ArrayList<Token> ret = new ArrayList<Token>();
		while(strtok.hasMoreTokens()) {
			String tok = strtok.nextToken();
			Token	token =	new Token(tok, "Tok:Jyutping", "tok:enligsh");
			ret.add(token);
		}
		
		return ret;
	}
}
