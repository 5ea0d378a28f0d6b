package de.ei.commons.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Verschlüsselungsfunktion.
 * Dient nicht der Geheimhaltung, sondern dass die Passwörter nicht direkt im 
 * Klartext in der Datenbank stehen.
 * 
 */
public class PasswordCrypt {

    /**
     * Konvertiert ein byte zu einem Hex-Wert.
     */
    private static String byteToHex( final byte data ) {
        StringBuffer buf = new StringBuffer();
        buf.append( toHexChar( ( data >>> 4 ) & 0x0F ) );
        buf.append( toHexChar( data & 0x0F ) );
        return buf.toString();
    }

    /**
     * Konvertiert einen 4-Bit-Wert zu einem Hex-Char.
     */
    private static char toHexChar( final int i ) {
        char hex;

        if ( ( 0 <= i ) && ( i <= 9 ) ) {
            hex = ( char ) ( '0' + i );
        } else {
            hex = ( char ) ( 'a' + ( i - 10 ) );
        }

        return hex;
    }

    /**
     * Verschlüsselt einen Klartext umkehrbar zu einer Hex-Zeichenkette.
     * Ein Zeichen über 255 wird als 'u' mit vier Hex-Ziffern geschrieben.
     *
     * @param  sValue Die zu verschlüsselnde Zeichenkette.
     * @return Die verschlüsselte Zeichenkette
     */
    public static String crypt( final String sValue ) {
	if (sValue == null) {
		return null;
	}
        final int hashCode = 42;
        String sRet = new String();

        for ( int i = 0; i < sValue.length(); i++ ) {
            // XOR mit positionsabhängigem Wert
            if ( sValue.charAt( i ) > 0xFF ) {
                sRet += "u" + byteToHex( ( byte ) ( ( sValue.charAt( i ) ^ ( hashCode + 3 * i ) ) >>> 8 ) );
            }
            sRet += byteToHex( ( byte ) ( ( sValue.charAt( i ) ) ^ ( hashCode + 3 * i ) ) );
        }

        return sRet;
    }

    public static String decrypt( final String sValue ) {
	if (sValue == null) {
		return null;
	}
        final int hashCode = 42;
        String sRet = new String();

        for ( int i = 0, n = 0; i < sValue.length(); i += 2, n++ ) {
            // XOR mit positionsabhängigem Wert; nach einem 'u' folgen vier Hex-Ziffern
            int value = 0;
            int mask = 0xFF;
            if ( sValue.charAt( i ) == 'u' ) {
                value = StringUtil.hexToByte(sValue.charAt(i+1), sValue.charAt(i+2)) << 8;
                mask = 0xFFFF;
                i += 3;
            }
        	sRet += ( char ) ( ( ( value | StringUtil.hexToByte(sValue.charAt(i), sValue.charAt(i+1)) ) ^ ( hashCode + 3 * n ) ) & mask );
        }
        return sRet;
    }

    public static String genpwd(int len) {
        String pwd = new String();
        String chars = "aAbBcCdDeEfFgGhHiIjJkKlLmMnNoOpPqQrRsStTuUvVwWxXyYzZ0123456789";
        Random rand = new SecureRandom();

        for (int i = 0; i < len; i++) {
            pwd += chars.charAt(rand.nextInt(chars.length()));
        }
        return(pwd);
    }

}
