/*
 * Classifies single characters for input filters by comparing raw char codes against ASCII ranges
 * instead of using Character.isLetter, so accented or non-Latin letters count as neither letters
 * nor digits here. getType combines the letter, digit and special checks into one code, and
 * isChinese checks Unicode blocks instead of code ranges.
 */
package com.galrifen.utils;

import android.support.annotation.IntDef;

import com.galrifen.data.ConstantClass;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class InputFilterUtils {

    /**
     * flag = true lets lint accept OR-ed values. However, isLetter switches on exact values, so
     * LOWERCASE | CAPITAL (3) matches no case and returns false.
     */
    public static final int IGNORE = 0x00;
    public static final int LOWERCASE = 0x01;
    public static final int CAPITAL = 0x02;

    @IntDef(flag = true, value = {IGNORE, LOWERCASE, CAPITAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LetterType {
    }

    public static boolean isLetter(char currentChar, int letterType) {
        boolean result = false;
        int currentCharCode = currentChar;
        switch (letterType) {
            case IGNORE:
                // IGNORE accepts both upper-case A to Z (65 to 90) and lower-case a to z (97 to
                // 122).
                result = (65 <= currentCharCode && currentCharCode <= 90) || (97 <= currentCharCode
                        && currentCharCode <= 122);
                break;
            case LOWERCASE:
                result = 97 <= currentCharCode && currentCharCode <= 122;
                break;
            case CAPITAL:
                result = 65 <= currentCharCode && currentCharCode <= 90;
                break;
        }
        return result;
    }

    public static boolean isDigit(char currentChar) {
        int currentCharCode = currentChar;
        return 48 <= currentCharCode && currentCharCode <= 57;
    }

    /**
     * Accepts hexadecimal digits 0 to 9, a to f and A to F in either case. Separators such as ':'
     * are rejected.
     */
    public static boolean isMAC(char currentChar) {
        int currentCharCode = currentChar;
        return (48 <= currentCharCode && currentCharCode <= 57)
                || (97 <= currentCharCode && currentCharCode <= 102)
                || (65 <= currentCharCode && currentCharCode <= 70);

    }

    public static boolean isSpecificCharacter(char currentChar, boolean isNickPassword) {
        boolean result = false;
        int currentCharCode = currentChar;
        ConstantClass.printForLog("InputFilter", "isSpecificCharacter");
        // Nickname and password mode allows only the twelve listed punctuation codes. The other
        // branch's four ranges together cover every printable ASCII code from 32 to 126 that is
        // neither a letter nor a digit, space included.
        if (isNickPassword) {
            result = currentCharCode == 33 || currentCharCode == 35
                    || currentCharCode == 36 || currentCharCode == 37
                    || currentCharCode == 38 || currentCharCode == 40
                    || currentCharCode == 41 || currentCharCode == 42
                    || currentCharCode == 45 || currentCharCode == 64
                    || currentCharCode == 94 || currentCharCode == 95;
        } else {
            result = (32 <= currentCharCode && currentCharCode <= 47)
                    || (58 <= currentCharCode && currentCharCode <= 64)
                    || (91 <= currentCharCode && currentCharCode <= 96)
                    || (123 <= currentCharCode && currentCharCode <= 126);
        }
        return result;

    }

    public static boolean isLetterOrDigit(char currentChar, int letterType) {
        return isLetter(currentChar, letterType) || isDigit(currentChar);
    }

    public static boolean isAlphanumeric(char currentChar, boolean isNickPassword) {
        return isLetter(currentChar, IGNORE) || isDigit(currentChar) || isSpecificCharacter(currentChar,
                isNickPassword);
    }

    // 1 letter, 2 digit, 4 special character, 15 anything else
    public static int getType(char currentChar) {
        // The first matching check wins: 'a' gives 1, '5' gives 2, ' ' or '#' gives 4, and control
        // or non-ASCII characters such as 'é' give 15. Special characters here always use the
        // wider, non-nickname set.
        return isLetter(currentChar, IGNORE) ? 1 : isDigit(currentChar) ? 2 : isSpecificCharacter(
                currentChar, false) ? 4 : 15;

    }

    //判断是否是中文或中文符号
    public static boolean isChinese(char c) {
        // A char holds a single UTF-16 unit, so ideographs beyond the basic plane arrive as
        // surrogate halves and fall in none of these blocks. The general punctuation and
        // halfwidth/fullwidth blocks also contain symbols used outside Chinese text.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}
