package com.brinevan.ion.models;

/**
 * enumeration class used to describe the errors we know about when analyzing password strings.
 */
public enum PasswordErrorEnum
{
    /**
     * VALID means no error was found; each other value names one failed check.
     */
    VALID,

    ZERO_LENGTH,

    TOO_SHORT,

    DISALLOWED_CHARACTERS,

    TOO_MANY_REPEATING_CHARACTERS,

    TOO_MANY_SEQUENTIAL_CHARACTERS,

}
