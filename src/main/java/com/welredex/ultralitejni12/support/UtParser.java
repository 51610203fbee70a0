/*
 * Splits a source string into tokens, one per call to parseNextToken, which moves the shared
 * _nextPos cursor forward so each call resumes where the last one stopped. The caller supplies
 * character lists for leading and trailing skip characters, terminators and paired quote
 * characters. A subclass may also set paired bracket lists, and terminators inside brackets are
 * then ignored. Each call leaves its result in _token and returns one of the STRING_PARSE codes.
 */
package com.welredex.ultralitejni12.support;

public class UtParser {
	public static final int STRING_PARSE_SUCCESS = 0;
	public static final int STRING_PARSE_UNMATCHED_QUOTE = 1;
	public static final int STRING_PARSE_AT_EOS = 2;
	public static final int STRING_PARSE_NAME_ONLY = 3;

	protected String _token;
	protected String _errorToken;
	protected String _source;
	protected int _nextPos;
	private int	_len ;

	protected String skip_following;
	protected String skip_preceding;
	protected String terminators;
	protected String open_quotes;
	protected String close_quotes;
	protected String open_parens;
	protected String close_parens;

	protected static int findChar(int ch, String charList) {
		return charList.indexOf(ch);
	}
	
	private static boolean isChar(int ch, String charList) {
		return (charList.indexOf(ch) != -1);
	}

	private void skipChars(String charList) 
	{
		while(!atEOS() && isChar(_source.charAt(_nextPos), charList))
			_nextPos++;
	}
	
	private void skipToChar(int ch)
	{
		while (!atEOS() && _source.charAt(_nextPos) != ch)
			_nextPos++;
	}

	protected boolean atEOS() {
		return (_nextPos >= _len);
	}
	
	public String getErrorToken() {
		return _errorToken;
	}

	protected int parseNextToken() {
		int	terminator			= -1;
		boolean tokenDone = false;
		int start;
		if (atEOS()) {
			// When the source ends right after a terminator, one extra empty token is returned,
			// and _nextPos moves past _len so the following call gives null; for "a," with
			// terminator ',' the calls yield "a", "" and then null.
			if (_nextPos > 0 && _nextPos == _len && 
				findChar(_source.charAt(_nextPos - 1), terminators) >= 0) {
				_token = "";
				_nextPos++;
				return STRING_PARSE_AT_EOS;
			}
			_token = null;
			return STRING_PARSE_AT_EOS;
		}

		skipChars(skip_preceding);
		start = _nextPos;
		if (atEOS()) {
			_token = "";
			return STRING_PARSE_AT_EOS;
		}

		// The index of the open quote picks the close quote at the same index in close_quotes, so
		// the two lists must be aligned.
		terminator = findChar(_source.charAt( _nextPos), open_quotes);
		if (terminator >= 0) {
			_nextPos++;
			// If no close quote follows, _nextPos stays at the end, and the unquoted scan below
			// takes the rest of the source as the token, opening quote included.
			skipToChar(close_quotes.charAt(terminator));
			if (!atEOS()) {
				// Copy the string between the quotation characters.
				_token = _source.substring(start + 1, _nextPos);
				_nextPos++;
				// Strip off any terminating characters.
				skipChars(skip_following);
				if (atEOS()) {
					terminator = -1;
					tokenDone = true;
				}
				else {
					if (findChar(_source.charAt(_nextPos), terminators) >= 0){
						terminator = findChar(_source.charAt(_nextPos), terminators);
						_nextPos++;
						tokenDone = true;
					}
					else{
						// Quoted text not followed by a terminator: parse it again without quotes
						terminator = -1;
						_nextPos = start;
					}
				}
			} else 
				terminator = -1;
		} else 
			terminator = -1;

		if (!tokenDone) {
			// Token without a complete quoted string
			int parensTerminator = -1;
			int lastChar = -1;
			int openParen = 0;
			// Depth is counted only for the bracket type that opened the group, so the other type
			// and any terminators are plain text until openParen returns to 0.
			while(parensTerminator >= 0 || !atEOS()) {
				if (parensTerminator < 0) {
					if ((terminator = findChar(_source.charAt(_nextPos), terminators)) >= 0) {
						lastChar = _nextPos;
						_nextPos++;
						break;
					} else {
						parensTerminator = findChar(_source.charAt(_nextPos), open_parens);
						if(parensTerminator >= 0){
							openParen++;
						}
					}
				} else {
					// Reaching the end inside brackets leaves _token null and keeps the text from
					// the token start in _errorToken.
					if(atEOS()) {
						_token = null;
						_errorToken = _source.substring(start);
						return STRING_PARSE_UNMATCHED_QUOTE;
					}
					if(_source.charAt(_nextPos) == open_parens.charAt(parensTerminator))
						openParen++;
					else if(_source.charAt(_nextPos) == close_parens.charAt(parensTerminator))
						openParen--;
					if(openParen == 0)
						parensTerminator = -1;
				}
				_nextPos++;
			}
			// Copy the string up to the terminator character.
			for (lastChar = terminator >= 0 ? lastChar : _nextPos; --lastChar >= start; ) {
				// Backup over terminating characters
				if (!isChar(_source.charAt(lastChar), skip_following)) 
					break;
			} 
			// Trailing skip_following characters are trimmed here: for " a b ,c" with skip lists "
			// " and terminator ',', start is 1, lastChar backs from 5 to 3 and the token is "a b".
			_token = _source.substring(start, lastChar + 1);
		}

		// A token ended by the end of the source rather than a terminator reports AT_EOS, even
		// though _token holds text.
		if (terminator < 0 && atEOS())
			return STRING_PARSE_AT_EOS;
		return STRING_PARSE_SUCCESS;
	}
		
	/**
	 * This constructor sets only the source and cursor, so a subclass must fill in whichever
	 * character lists its methods read.
	 */
	protected UtParser(String src) {
		_source = src;
		_len 	= _source != null ? _source.length() : 0;
		_nextPos = 0;
	}
	
	public UtParser(String src, String skipp, String skipf, String terminators, String open_quotes, String close_quotes) {
		_source = src;
		_len 	= _source != null ? _source.length() : 0;
		_nextPos = 0;
		
		this.skip_preceding 	= skipp;
		this.skip_following 	= skipf;
		this.terminators 		= terminators;
		this.open_quotes 		= open_quotes;
		this.close_quotes 		= close_quotes;
		// Empty bracket lists mean findChar never matches, so nesting is never tracked.
		open_parens 	= "";
		close_parens 	= "";
	}
}
