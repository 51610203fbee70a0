package com.welredex.ultralitejni12.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Encodes and decodes Base64 through static methods only. Both directions read the shared
 * base64Chars table, and both close their input and output once the input is exhausted.
 */
public class Base64 {
	
	static char[] alternateBase64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();
	
	static char[] origBase64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	
	/**
	 * This is the alphabet that encode and decode both read. The three-argument encode swaps in
	 * alternateBase64Chars for one call and then sets origBase64Chars back; all three methods
	 * hold the class lock, so no other call sees the swapped alphabet.
	 */
	static char[] base64Chars = origBase64Chars;

	public Base64() {
	}
	
	public static synchronized void decode(Reader base64Reader, OutputStream decodeStream)
	throws IOException {
	    // This adheres to the decoding technique from RFC 2045.
		// A basic summary is that the Base64 alphabet from above (base64Chars) is used to 
		// encode binary data into a 7-bit ASCII character set.  The binary data is in 8-bit
		// octets and has to be shifted into the 6-bit 'tuples' which are portrayed by the
		// Base64 alphabet.
		
		// Each block of 4 characters decodes to up to 3 bytes.  The number
		// of '=' contained in the block tells us how much to hack off of the 3 bytes.
	    
	    // The decode array maps each of the 64 printable characters for this encoding
	    // to the binary value it represents, like 'A' encodes the value '000000'.
	    // At that point it is a simple matter to shift bits and apply boolean OR's to form
	    // the octets for the decodeStream.
	    
		while (true) {
		    
		    //////////////////////////////////////////////////////////
		    // Initialize Decode Array
		    //////////////////////////////////////////////////////////
		    
		    int[] decode = new int[256];
		    
		    for (int count = 0; count < 64; count++) {
			    // The table is indexed by char value, so every alphabet char, and each with 0x80
			    // set, must be below 256. A char not in the alphabet decodes as 0, and a char
			    // above 0xFF falls outside the table and throws.
			    decode[Base64.base64Chars[count]] = (byte)count;
			    
			    // Also map the character with its high order bit set.
			    decode[(0x80 | Base64.base64Chars[count])] = (byte)count;
		    }
		    // Add the marker chars to the decode array (equal sign is marker)
		    decode[(byte)'='] = -1;
		    // The -1 for '=' never enters the arithmetic. A padded block shortens decodedBytes, so
		    // the step that would read that position is skipped.
		    decode[0x80 | (byte)'='] = -1;
		    

			//////////////////////////////////////////////////////////
			// Get next decode block
			//////////////////////////////////////////////////////////

		    // Get a block of 4 chars from the reader.  It decodes to 3 bytes
		    // for data without '=' or to fewer bytes if '=' was used for padding.
		    char[] block = new char[4];
		    // A read may return fewer chars than asked for, so reading goes on until the block is
		    // full or the input ends. The input holds no line breaks or separators between blocks.
		    int numChars = base64Reader.read(block);
		    int more;
		    while (numChars > 0 && numChars < 4 && (more = base64Reader.read(block, numChars, 4 - numChars)) != -1)
		        numChars += more;
		    
		    // Check to see if we are at the end of the reader
		    if (numChars != -1) {
			    //////////////////////////////////////////////////////////
			    // Determine Pad bits
			    //////////////////////////////////////////////////////////
			    
			    int numPadBits = 0;
			    // Check to see if there is padding
			    if (block[3] == '=') {
			        // Padding is only recognized at the end of a block: '=' in position 3, or in
			        // positions 2 and 3.
			        if (block[2] == '=') {
			            // Found two '=', set the number 
			            // of pad bits to 2 because we 
			            // always just compress the block
			            // by 2 bytes if 2 '=' were present
			            numPadBits = 2;
			            
			        } else {
				        // Found a single '='
			            // Found 1 '=', set the number 
			            // of pad bits to 1 because we 
			            // always just compress the block
			            // by 1 byte if 1 '=' was present
			            numPadBits = 1;
			        }
			    }

				
				// We have the decode chars, let's get the numbers
				// for them.
			    int[] decodeInts = new int[4];
			    for (int ii = 0; ii < decodeInts.length; ii++) {
			    	decodeInts[ii] = decode[block[ii]];
			    }
				
				
			    //////////////////////////////////////////////////////////
				// Decode Data bytes
				//////////////////////////////////////////////////////////

				// Let's translate from tuple bytes to data bytes
				
				byte[] decodedBytes = 
			        new byte[3 - numPadBits];
				
				// The byte casts drop bits above the low 8, so no masking is needed. E.g. "TWFu"
				// gives 19, 22, 5, 46; then 19<<2 | 22>>4 = 77 'M', (22<<4 | 5>>2) & 0xFF = 97
				// 'a', (5<<6 | 46) & 0xFF = 110 'n'.
				decodedBytes[0] =
			        (byte)((decodeInts[0] << 2) |
			        	(decodeInts[1] >> 4));

				// If there was one or two pad bits, then we have 
				// fewer than 3 bytes to decode
			    if (decodedBytes.length > 1) {
			        // There is an additional byte to add
			        decodedBytes[1] =
			            (byte)((decodeInts[1] << 4) |
			            	(decodeInts[2] >> 2));
			    }
	
				// If there were no pad bits, then we have a full
				// decode to do.
				if (decodedBytes.length == 3) {
				    decodedBytes[2] = (byte)((decodeInts[2] << 6) |
				        decodeInts[3]);
				}
				
				// We now have a stream of data decoded, lets
				// send it down the stream
				decodeStream.write(decodedBytes);

			} else {
			    // Close the reader
			    base64Reader.close();
			    // Close the decode stream
			    decodeStream.close();
			    // We are all done, just exit the forever loop
			    break;
		    }
		}
	}

	/**
	 * Reads the stream in groups of 3 bytes and writes 4 chars per group, padding the last group
	 * with '='.
	 */
	public static synchronized void encode(InputStream dataStream, Writer base64Writer)
	throws IOException {
	    // This adheres to the encoding technique from RFC 2045.
	    // A basic summary is that the Base64 alphabet from above (base64Chars) is used to 
	    // encode binary data into a 7-bit ASCII character set.  The binary data is in 8-bit
	    // octets and has to be shifted into the 6-bit 'tuples' which are portrayed by the
	    // Base64 alphabet.
	    
	    // First we have to look at the data stream and pull off 3 bytes of data at a time
	    // from this stream.  Since we will shift into a tuple value of 6 bits we should
	    // end up with 4 tuples of the base64 alphabet.  If we don't get 3 bytes
	    // from the pull we may have to apply padding to ensure we are sending an 4 char
	    // base64 encoded block.  The character '=' can represent a 00 pad.  In that case
	    // if one or two bytes are missing we simply substitute in '=' for the fourth tuple
	    // or the third and fourth tuples in the case where only one byte was present.  See
	    // RFC 2045 for details.  The 
	    // main idea is we slice up the bytes into tuples, and then each tuple will correspond
	    // to a given character of the base64 alphabet that is then appended to the base64Writer.
	    
		while (true) {
		    //////////////////////////////////////////////////////////
		    // Pull data tuple
		    //////////////////////////////////////////////////////////

			
			// We need to get a data block length up to 3
			// for encoding
		    byte[] dataBytes = new byte[3];
		    
		    // dataBytes is new on every pass, so positions past dataLength hold 0 and the tuples
		    // built from them carry zero bits, as padding requires. A short read is topped up, so
		    // only the end of the input gives a group of fewer than 3 bytes.
		    int dataLength =
		        dataStream.read(dataBytes);
		    int more;
		    while (dataLength > 0 && dataLength < 3 && (more = dataStream.read(dataBytes, dataLength, 3 - dataLength)) != -1)
		        dataLength += more;

		    // Check to see if we are out of data
		    if (dataLength != -1) {

			    //////////////////////////////////////////////////////////
				// Slice Data bytes
				//////////////////////////////////////////////////////////

				// We have the data bytes, let's slice them up into the
				// 6 bits needed to be a tuple

				// We push the dataBytes into unsigned int[] for easier
				// bit shifting.
				int[] ints = new int[3];
				for (int ii = 0; ii < ints.length; ii++) {
					// The mask turns the signed byte into 0..255. Without it a byte such as -1
					// would shift sign bits into the tuples.
					ints[ii] = (int) (dataBytes[ii] & 0xff);
				}
			    
				// This block is the binary data sliced into 4 tuples of 6
				// bits each.	
				int[] block = 
				    new int[] {
				        ints[0] >> 2, 
				        (ints[0] << 4 & 0x3f) | (ints[1] >> 4),
				        (ints[1] << 2 & 0x3f) | (ints[2] >> 6),
				        ints[2] & 0x3f
				};
				
				
			    //////////////////////////////////////////////////////////
			    // Map Tuples to Base64 Char Set
			    //////////////////////////////////////////////////////////
			    
			    // We have our block of tuple and we are ready to map them
			    // into a base64 char array.
			    
			    char[] tuplets = new char[4];
								    
			    // For each index in the block, find the associated char
				// and push it in the same index into the tuplets array	
			    for (int ii = 0; ii < block.length; ii++) {
				        // Each tuple is 0..63 and indexes the alphabet directly. E.g. "Man" (77,
				        // 97, 110) slices to 19, 22, 5, 46 and maps to "TWFu".
				        tuplets[ii] = 
				            Base64.base64Chars[block[ii]];
			   	} 

			    //////////////////////////////////////////////////////////
			    // Apply Pad bits
			    //////////////////////////////////////////////////////////
			    
				// Finally if there is padding to apply do that so the
				// '=' char is used
				switch(dataLength) {
				    // One byte, e.g. 'M' (77), gives tuples 19 and 16 ((77<<4) & 0x3f), so the
				    // output is "TQ==". Tuple 2 is kept because it carries the low 2 bits of the
				    // byte.
				    case 1 :
				        // We have 8 bits of data
				        // We won't be using the 3rd or 4th
				        // tuple which was converting some
				        // of the last data bits in the
				        // data byte
				        tuplets[3] = (byte)'=';
				        tuplets[2] = (byte)'=';
				        break;
				    // Two bytes, e.g. "Ma", give 19, 22, 4 and the output "TWE=". Three bytes need
				    // no padding, so they have no case.
				    case 2 :
				        // We have 16 bits of data, the
				        // 4th tuple is padding
				        tuplets[3] = (byte)'=';
				}
				
				//////////////////////////////////////////////////////////
				// Append to base64Writer
				//////////////////////////////////////////////////////////
				
				// We now have our tuplet based on the base64Chars
				// map.  Send it down the line.
				base64Writer.write(tuplets);
				
			} else {
			    // Close the data stream
			    dataStream.close();
			    // Close the writer
			    base64Writer.close();
			    
			    // We are all done, just exit the forever loop
			    break;
			    
			}
		}
	}
	
	/**
	 * The alternate alphabet is the URL-safe one: '-' at index 62 and '_' at 63.
	 */
	public static synchronized void encode(InputStream dataStream, Writer base64Writer, boolean urlSafe)
	throws IOException {
	    // Encodes as above, optionally using the alternate alphabet
	    // ('-' and '_' in place of '+' and '/').  The original alphabet
	    // is restored afterwards.
		if (urlSafe) {
			Base64.base64Chars = Base64.alternateBase64Chars;
		}
		try {
			Base64.encode(dataStream, base64Writer);
		} finally {
			// The reset runs whether or not urlSafe was set or encode threw, so later calls see
			// the standard alphabet.
			Base64.base64Chars = Base64.origBase64Chars;
		}
	}
}
