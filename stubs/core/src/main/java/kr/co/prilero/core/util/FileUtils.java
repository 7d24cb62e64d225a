// Stand-in for the framework's FileUtils.
package kr.co.prilero.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public final class FileUtils
{
	public static String readFileToString(File file, String charset) throws IOException
	{
		return Files.readString(file.toPath(), Charset.forName(charset));
	}
}
