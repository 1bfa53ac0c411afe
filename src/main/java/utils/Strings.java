/*
 * Each check is true as soon as one char matches; an empty string gives false.
 */
package utils;

public class Strings
{
	public static boolean hasLetter(String s)
	{
		return s.chars().anyMatch(Character::isLetter);
	}

	public static boolean hasNumber(String s)
	{
		return s.chars().anyMatch(Character::isDigit);
	}
}
