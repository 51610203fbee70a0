/*
 * Finds the first bracketed group in the source, using round or curly brackets. It splits the
 * source into the text before the opening bracket and the text inside the matching close bracket.
 * Nesting is counted for the same bracket type only, and an unclosed group clears both results.
 */
package com.welredex.ultralitejni12.support;

/**
 * Specialized parser to detach sublists from source string.
 */
public class UtSublistParser extends UtParser {

	private String _sublist;
	private String _sublistBase;
	
	public UtSublistParser(String src) {
		super(src);
		_source = src;
		open_parens = "({";
		close_parens = ")}";
	}
	
	public int detachSublist(){
		int openParen = 0;
		int parensTerminator = -1;
		int start = -1;
		_sublistBase = _source;
		_sublist = null;
		while(parensTerminator >= 0 || !atEOS()) {
			if (parensTerminator < 0) {
				parensTerminator = findChar(_source.charAt(_nextPos), open_parens);
				if(parensTerminator >= 0){
					openParen++;
					// The base is the text before the opening bracket, and the scan resumes just
					// past it, with the continue skipping the shared increment.
					_sublistBase = _source.substring(0, _nextPos);
					_nextPos++;
					start = _nextPos;
					continue;
				}
			} else {
				if(atEOS()) {
					_sublistBase = null;
					_sublist = null;
					return UtParser.STRING_PARSE_UNMATCHED_QUOTE;
				}
				if(_source.charAt(_nextPos) == open_parens.charAt(parensTerminator))
					openParen++;
				else if(_source.charAt(_nextPos) == close_parens.charAt(parensTerminator))
					openParen--;
				// For "f(a(b))x" the base is "f" and the sublist is "a(b)"; text after the closing
				// bracket is dropped.
				if(openParen == 0){
					_sublist = _source.substring(start, _nextPos);
					return UtParser.STRING_PARSE_SUCCESS;
				}
			}
			_nextPos++;
		}
		if(_sublistBase == null)
			_sublistBase = _source;
		return UtParser.STRING_PARSE_SUCCESS;
	}
	
	public String getSublist(){
		return _sublist;
	}

	public String getSublistBase(){
		return _sublistBase;
	}
}
