package com.zaldavio.util;

public final class StringUtil
{
	// the last component of a path, with its extension
	public static String getFileName(String path)
	{
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(pos + 1);
	}

	// the text after the last '.', "" when there is none
	public static String getExtension(String path)
	{
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		return (dot < 0) ? "" : name.substring(dot + 1);
	}

	// the name without its last ".ext" (a dot in the last path component only)
	public static String removeExtension(String name)
	{
		int dot = name.lastIndexOf('.');
		return (dot >= name.length() - getFileName(name).length()) ? name.substring(0, dot) : name;
	}
}
