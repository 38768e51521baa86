/*
 * Filters each edit to a text field. filter runs every inserted character through isAccepted,
 * which tests it against the bits of filterType, then trims the kept characters to the room
 * maxLength leaves in the destination. Instances are made only through Builder; setIsNickPassword
 * can still change afterwards and affects the SPECIAL and NAME checks of later edits.
 */
package com.galrifen.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input filter that keeps only the character classes chosen by the filter type and caps the
 * length. The type is a set of bits:
 * 1 letters, 2 digits, 4 special characters (the nick/password list when isNickPassword),
 * 16 name characters (letters, digits, space and the special characters),
 * 32 any printable ASCII character (Wi-Fi names).
 * Type 0 keeps every character and only caps the length.
 */
public class EasyInputFiler implements InputFilter {
    public static final int LETTER = 0x01;
    public static final int DIGIT = 0x02;
    public static final int SPECIAL = 0x04;
    public static final int NAME = 0x10;
    public static final int PRINTABLE = 0x20;

    private final int maxLength;
    private final int filterType;
    private boolean isNickPassword;

    /**
     * Private, so Builder is the only way to create a filter.
     */
    private EasyInputFiler(int maxLength, int filterType) {
        this.maxLength = maxLength;
        this.filterType = filterType;
    }

    public void setIsNickPassword(boolean isNickPassword) {
        this.isNickPassword = isNickPassword;
    }

    private boolean isAccepted(char c) {
        if (filterType == 0) {
            return true;
        }
        // The bits are alternatives: for example, type 3 (LETTER | DIGIT) keeps a character when
        // either the letter test or the digit test passes, and rejects it only when both fail.
        return ((filterType & LETTER) != 0 && InputFilterUtils.isLetter(c, InputFilterUtils.IGNORE))
                || ((filterType & DIGIT) != 0 && InputFilterUtils.isDigit(c))
                || ((filterType & SPECIAL) != 0 && InputFilterUtils.isSpecificCharacter(c, isNickPassword))
                || ((filterType & NAME) != 0 && (c == ' ' || InputFilterUtils.isAlphanumeric(c, isNickPassword)))
                || ((filterType & PRINTABLE) != 0 && 32 <= c && c <= 126);
    }

    /**
     * Returns null when the whole new text is kept, otherwise the kept part: first the rejected
     * characters are dropped, then the rest is cut to the room left under maxLength.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (isAccepted(c)) {
                kept.append(c);
            }
        }
        // Room is the cap minus the text that will remain outside the replaced range; for example,
        // maxLength 10, a destination of 8 and 2 characters replaced give 10 - (8 - 2) = 4.
        int room = maxLength - (dest.length() - (dend - dstart));
        if (room <= 0) {
            // With no room left, the whole insertion is dropped, whatever characters it holds.
            return "";
        }
        if (kept.length() > room) {
            kept.setLength(room);
        }
        // Returning null keeps the source unchanged, including its spans; for example, typing
        // "ab!" with type LETTER keeps 2 of 3 characters, so the plain string "ab" is returned
        // instead.
        return kept.length() == end - start ? null : kept.toString();
    }

    public static class Builder {
        /**
         * Defaults are no length cap and type 0, so an unconfigured builder produces a filter that
         * keeps everything.
         */
        private int maxLength = Integer.MAX_VALUE;
        private int filterType = 0;

        public Builder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }

        public Builder setFilterType(int filterType) {
            this.filterType = filterType;
            return this;
        }

        public EasyInputFiler build() {
            return new EasyInputFiler(maxLength, filterType);
        }
    }
}
