package com.quatatec.responsecardsdk.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Response character map converter.
 */
class ResponseCharacterMapConverter {
    /**
     * Maps a device byte to the character it stands for; a byte with no entry is taken as a plain
     * character. Keys are signed Java bytes, so 0x80 and above are stored as negative values.
     */
    private static Map<Byte, Character> specialCharacterMap;

    static {
        // The map starts empty and is filled on first use in convertResponse, not here.
        specialCharacterMap = new LinkedHashMap<>();
    }

    /**
     * Convert response string to proper characters.
     *
     * @param response byte array response
     * @return response string
     */
    public static synchronized String convertResponse(byte[] response) {

        // Lazy fill under the class lock, so parser threads never see a partly filled map.
        if(specialCharacterMap.isEmpty()) {
            initializeCharacterMap();
        }

        StringBuilder sb = new StringBuilder();
        // A null array throws NullPointerException; an empty array gives an empty string.
        for (byte b: response) {
            // The lookup boxes b to a Byte, which matches the (byte) keys used in
            // initializeCharacterMap.
            if(specialCharacterMap.containsKey(b)) {
                sb.append(specialCharacterMap.get(b));
            } else {
                // Casting a negative byte to char sign-extends it, so an unmapped 0xEA becomes
                // U+FFEA rather than U+00EA. Below 0x7F the result equals the ASCII character.
                sb.append((char) b);
            }
        }

        return sb.toString();
    }

    /**
     * Initialize character map.
     */
    private static void initializeCharacterMap() {

        // Keys run without gaps from 0x7F to 0xE9; bytes 0xEA to 0xFF have no entry and fall
        // through to the cast in convertResponse.
        specialCharacterMap.put((byte) 0x7F, '\u221A'); // Square root
        specialCharacterMap.put((byte) 0x80, '\u00A1'); // Inverted '!'
        specialCharacterMap.put((byte) 0x81, '\u20AC'); // Euro
        specialCharacterMap.put((byte) 0x82, '\u00A3'); // Pound
        specialCharacterMap.put((byte) 0x83, '\u00AB'); // Double less-than quotes
        specialCharacterMap.put((byte) 0x84, '\u00BB'); // Double greater-than quotes
        specialCharacterMap.put((byte) 0x85, '\u00BF'); // Inverted '?'
        specialCharacterMap.put((byte) 0x86, '\u00C0'); // With grave accent: uppercase A
        specialCharacterMap.put((byte) 0x87, '\u00C1'); // With acute accent: uppercase A
        specialCharacterMap.put((byte) 0x88, '\u00C2'); // With circumflex: uppercase A
        specialCharacterMap.put((byte) 0x89, '\u00C3'); // With tilde: uppercase A
        specialCharacterMap.put((byte) 0x8A, '\u00C4'); // With umlaut: uppercase A
        specialCharacterMap.put((byte) 0x8B, '\u00C5'); // With ring: uppercase A
        specialCharacterMap.put((byte) 0x8C, '\u00C6'); // Digraph AE: uppercase AE
        specialCharacterMap.put((byte) 0x8D, '\u00C7'); // With cedilla: uppercase C
        specialCharacterMap.put((byte) 0x8E, '\u00C8'); // With grave accent: uppercase E
        specialCharacterMap.put((byte) 0x8F, '\u00C9'); // With acute accent: uppercase E
        specialCharacterMap.put((byte) 0x90, '\u00CA'); // With circumflex: uppercase E
        specialCharacterMap.put((byte) 0x91, '\u00CB'); // With umlaut: uppercase E
        specialCharacterMap.put((byte) 0x92, '\u00CC'); // With grave accent: uppercase I
        specialCharacterMap.put((byte) 0x93, '\u00CD'); // With acute accent: uppercase I
        specialCharacterMap.put((byte) 0x94, '\u00CE'); // With circumflex: uppercase I
        specialCharacterMap.put((byte) 0x95, '\u00CF'); // With umlaut: uppercase I
        specialCharacterMap.put((byte) 0x96, '\u00D1'); // With tilde: uppercase N
        specialCharacterMap.put((byte) 0x97, '\u00D2'); // With grave accent: uppercase O
        specialCharacterMap.put((byte) 0x98, '\u00D3'); // With acute accent: uppercase O
        specialCharacterMap.put((byte) 0x99, '\u00D4'); // With circumflex: uppercase O
        specialCharacterMap.put((byte) 0x9A, '\u00D5'); // With tilde: uppercase O
        specialCharacterMap.put((byte) 0x9B, '\u00D6'); // With umlaut: uppercase O
        specialCharacterMap.put((byte) 0x9C, '\u00D8'); // Slashed: uppercase O
        specialCharacterMap.put((byte) 0x9D, '\u00D9'); // With grave accent: uppercase U
        specialCharacterMap.put((byte) 0x9E, '\u00DA'); // With acute accent: uppercase U
        specialCharacterMap.put((byte) 0x9F, '\u00DB'); // With circumflex: uppercase U
        specialCharacterMap.put((byte) 0xA0, '\u00DC'); // With umlaut: uppercase U
        // The code maps 0xA1 to U+00DD. Nothing maps to U+00DE, and nothing maps to U+00D0 or
        // U+00D7 either.
        specialCharacterMap.put((byte) 0xA1, '\u00DD'); // With acute accent: uppercase Y
        specialCharacterMap.put((byte) 0xA2, '\u00DF'); // German ss: sharp S
        specialCharacterMap.put((byte) 0xA3, '\u00E0'); // With grave accent: lowercase A
        specialCharacterMap.put((byte) 0xA4, '\u00E1'); // With acute accent: lowercase A
        specialCharacterMap.put((byte) 0xA5, '\u00E2'); // With circumflex: lowercase A
        specialCharacterMap.put((byte) 0xA6, '\u00E3'); // With tilde: lowercase A
        specialCharacterMap.put((byte) 0xA7, '\u00E4'); // With umlaut: lowercase A
        specialCharacterMap.put((byte) 0xA8, '\u00E5'); // With ring: lowercase A
        specialCharacterMap.put((byte) 0xA9, '\u00E6'); // Digraph ae, or ash, or ash digraph: lowercase ae; Icelandic, Norse, Old English
        specialCharacterMap.put((byte) 0xAA, '\u00E7'); // With cedilla: lowercase C
        specialCharacterMap.put((byte) 0xAB, '\u00E8'); // With grave accent: lowercase E
        specialCharacterMap.put((byte) 0xAC, '\u00E9'); // With acute accent: lowercase E
        specialCharacterMap.put((byte) 0xAD, '\u00EA'); // With circumflex: lowercase E
        specialCharacterMap.put((byte) 0xAE, '\u00EB'); // With umlaut: lowercase E
        specialCharacterMap.put((byte) 0xAF, '\u00EC'); // With grave accent: lowercase I
        specialCharacterMap.put((byte) 0xB0, '\u00ED'); // With acute accent: lowercase I
        specialCharacterMap.put((byte) 0xB1, '\u00EE'); // With circumflex: lowercase I
        specialCharacterMap.put((byte) 0xB2, '\u00EF'); // With umlaut: lowercase I
        specialCharacterMap.put((byte) 0xB3, '\u00F1'); // With tilde: lowercase N
        specialCharacterMap.put((byte) 0xB4, '\u00F2'); // With grave accent: lowercase O
        specialCharacterMap.put((byte) 0xB5, '\u00F3'); // With acute accent: lowercase O
        specialCharacterMap.put((byte) 0xB6, '\u00F4'); // With circumflex: lowercase O
        specialCharacterMap.put((byte) 0xB7, '\u00F5'); // With tilde: lowercase O
        specialCharacterMap.put((byte) 0xB8, '\u00F6'); // With umlaut: lowercase O
        specialCharacterMap.put((byte) 0xB9, '\u00F8'); // Slashed: lowercase O
        specialCharacterMap.put((byte) 0xBA, '\u00F9'); // With grave accent: lowercase U
        specialCharacterMap.put((byte) 0xBB, '\u00FA'); // With acute accent: lowercase U
        specialCharacterMap.put((byte) 0xBC, '\u00FB'); // With circumflex: lowercase U
        specialCharacterMap.put((byte) 0xBD, '\u00FC'); // With umlaut: lowercase U
        specialCharacterMap.put((byte) 0xBE, '\u00FD'); // With acute accent: lowercase Y
        specialCharacterMap.put((byte) 0xBF, '\u00FF'); // With umlaut: lowercase Y
        specialCharacterMap.put((byte) 0xC0, '\u0104'); // With encedilla: uppercase A
        specialCharacterMap.put((byte) 0xC1, '\u0105'); // With encedilla: lowercase A
        specialCharacterMap.put((byte) 0xC2, '\u0106'); // With acute accent: uppercase C
        specialCharacterMap.put((byte) 0xC3, '\u0107'); // With acute accent: lowercase C
        specialCharacterMap.put((byte) 0xC4, '\u010C'); // With inverted circumflex: uppercase C
        specialCharacterMap.put((byte) 0xC5, '\u010D'); // With inverted circumflex: lowercase C
        specialCharacterMap.put((byte) 0xC6, '\u010E'); // With inverted circumflex: uppercase D
        specialCharacterMap.put((byte) 0xC7, '\u010F'); // With inverted circumflex: lowercase D
        specialCharacterMap.put((byte) 0xC8, '\u0118'); // With encmacron: uppercase E
        specialCharacterMap.put((byte) 0xC9, '\u0119'); // With encmacron: lowercase E
        specialCharacterMap.put((byte) 0xCA, '\u011A'); // With inverted circumflex: uppercase E
        specialCharacterMap.put((byte) 0xCB, '\u011B'); // With inverted circumflex: lowercase E
        specialCharacterMap.put((byte) 0xCC, '\u0141'); // Undotted: uppercase L
        specialCharacterMap.put((byte) 0xCD, '\u0142'); // Undotted: lowercase L
        specialCharacterMap.put((byte) 0xCE, '\u0143'); // With acute accent: uppercase N
        specialCharacterMap.put((byte) 0xCF, '\u0144'); // With acute accent: lowercase N
        specialCharacterMap.put((byte) 0xD0, '\u0147'); // With inverted circumflex: uppercase N
        specialCharacterMap.put((byte) 0xD1, '\u0148'); // With inverted circumflex: lowercase N
        specialCharacterMap.put((byte) 0xD2, '\u0150'); // With doubleacute: uppercase O
        specialCharacterMap.put((byte) 0xD3, '\u0151'); // With doubleacute: lowercase O
        specialCharacterMap.put((byte) 0xD4, '\u0152'); // Ligature OE: uppercase OE
        specialCharacterMap.put((byte) 0xD5, '\u0153'); // Ligature oe: lowercase oe
        specialCharacterMap.put((byte) 0xD6, '\u0158'); // With inverted circumflex: uppercase R
        specialCharacterMap.put((byte) 0xD7, '\u0159'); // With inverted circumflex: lowercase R
        specialCharacterMap.put((byte) 0xD8, '\u015A'); // With acute accent: uppercase S
        specialCharacterMap.put((byte) 0xD9, '\u015B'); // With acute accent: lowercase S
        specialCharacterMap.put((byte) 0xDA, '\u0160'); // With inverted circumflex: uppercase S
        specialCharacterMap.put((byte) 0xDB, '\u0161'); // With inverted circumflex: lowercase S
        specialCharacterMap.put((byte) 0xDC, '\u0164'); // With inverted circumflex: uppercase T
        specialCharacterMap.put((byte) 0xDD, '\u0165'); // With inverted circumflex: lowercase T
        specialCharacterMap.put((byte) 0xDE, '\u016E'); // With ring: uppercase U
        specialCharacterMap.put((byte) 0xDF, '\u016F'); // With ring: lowercase U
        specialCharacterMap.put((byte) 0xE0, '\u0170'); // With doubleacute: uppercase U
        specialCharacterMap.put((byte) 0xE1, '\u0171'); // With doubleacute: lowercase U
        specialCharacterMap.put((byte) 0xE2, '\u0178'); // With umlaut: uppercase Y
        specialCharacterMap.put((byte) 0xE3, '\u0179'); // With acute accent: uppercase Z
        specialCharacterMap.put((byte) 0xE4, '\u017A'); // With acute accent: lowercase Z
        specialCharacterMap.put((byte) 0xE5, '\u017B'); // With overdot: uppercase Z
        specialCharacterMap.put((byte) 0xE6, '\u017C'); // With overdot: lowercase Z
        specialCharacterMap.put((byte) 0xE7, '\u017D'); // With inverted circumflex: uppercase Z
        specialCharacterMap.put((byte) 0xE8, '\u017E'); // With inverted circumflex: lowercase Z
        // This is the only entry whose target is plain ASCII: 0xE9 becomes 'E'.
        specialCharacterMap.put((byte) 0xE9, '\u0045'); // Uppercase E
    }
}
