/*
 * Packs a file, or a directory and everything under it, into a zip archive, and copies single
 * files, all through one 8 KB copy loop. ZipFolder opens the archive and works out the prefix to
 * strip from each entry name. zipFiles walks the tree recursively and writes one entry per
 * directory and per file. copy streams a file's bytes into whatever output stream is currently
 * open. Each method closes the streams it opens in a finally block, so callers never hold a
 * stream.
 */
package com.syvitia.android.clashofmafias;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers for the crash upload.
 */
public class FileHelp {

	/**
	 * Writes a zip of a file, or of a folder and everything below it, to zipFile.
	 */
	public static void ZipFolder(String src, String zipFile) throws IOException
	{
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try
		{
			File file = new File(src);
			// Entries are named relative to src's parent. For example, zipping "/a/b" that holds
			// "c.txt" strips "/a/" and gives entries "b/" and "b/c.txt". A src with no parent
			// keeps its whole path as the name.
			zipFiles(file.getParent() == null ? "" : file.getParent() + File.separator, file, out);
		}
		finally
		{
			out.close();
		}
	}

	private static void zipFiles(String base, File file, ZipOutputStream out) throws IOException
	{
		String name = file.getPath().substring(base.length());
		if (file.isDirectory())
		{
			// The trailing slash makes this an empty directory entry, so folders appear in the
			// archive even when they hold no files.
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			for (File child : children)
			{
				zipFiles(base, child, out);
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		// The entry opened just above receives the bytes copy writes, and closeEntry then ends it
		// before the next entry is opened.
		copy(file.getPath(), out);
		out.closeEntry();
	}

	public static void copyFile(String from, String to) throws IOException
	{
		OutputStream out = new FileOutputStream(to);
		try
		{
			copy(from, out);
		}
		finally
		{
			out.close();
		}
	}

	private static void copy(String from, OutputStream out) throws IOException
	{
		InputStream in = new FileInputStream(from);
		try
		{
			byte[] buffer = new byte[8192];
			int len;
			// read returns -1 at end of file. Only len bytes are written because the last chunk is
			// usually shorter than the buffer.
			while ((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
		}
		finally
		{
			in.close();
		}
	}

	public static void DeleteFile(String path)
	{
		// Returns nothing, so callers cannot tell whether the file existed or was removed.
		new File(path).delete();
	}
}
