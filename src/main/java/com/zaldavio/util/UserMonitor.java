/*
 * Keeps a list of user names in a hidden file named after the application, one name per line,
 * inside a given directory. Construction creates the file if it is absent. Otherwise it empties
 * the file when it was last modified more than maxAgeDays ago, then loads the lines into the
 * vector. Each add or remove changes the vector first and then rewrites the whole file from it, so
 * the two stay in step. Duplicate names are kept as separate entries.
 */
package com.zaldavio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

public class UserMonitor
{
	private Vector users;	
	private String directory;
	private String appName;
	// if the file was last modified more than n days ago, the user list is reset
	private static long maxAgeDays = 10;

	public UserMonitor()
	{}
	
	private UserMonitor (String appDirectory, String applicationName)
	{
		users = new Vector();
		directory = appDirectory;
		appName = applicationName;

		String file = buildFilePath();
		File f = new File(file);
		// A newly created file has nothing to read, so the vector stays empty; a failed creation
		// is only printed.
		if (!f.exists())
		{
			try
			{
				f.createNewFile();
			}
			catch (Exception exc)
			{
				System.out.println("Failing to create " + file);
			}
		}
		else
		{
			// maxAgeDays * 3600(sec in an hour) * 24 (hours in a day) * 1000 (milliseconds in a sec)
			long expiry = System.currentTimeMillis() - maxAgeDays * 
				(3600L * 24L * 1000L);
				
			long fileLastModTime = f.lastModified();
			
			// distance from expiry date
			long dist = fileLastModTime - expiry;
			// A negative distance means the last change is older than the cutoff, which with
			// maxAgeDays 10 lies 864,000,000 ms before now. The reset empties the file, so the
			// read below loads nothing.
			if (dist < 0)
				resetFile();
				
			try
			{
				BufferedReader br = new BufferedReader (new FileReader (file));
				String line;
				while ((line = br.readLine()) != null)
				{
					users.addElement(line);
				}
				br.close();
			}
			catch (Exception exc)
			{
				System.out.println("Failed in reading " + file + ". " + exc.toString());
			}
		}
	}
	
	private String buildFilePath()
	{
		// With directory "data" and appName "myapp" this gives "data/.myapp" where the separator
		// is a slash.
		return directory + File.separator + "." + appName;
	}
	
	private void addUser(String user)
	{
		users.addElement(user);
		saveUsers();
	}
	
	private void resetFile()
	{
		users = new Vector();
		
		String file = buildFilePath();
		
		try
		{
			new FileWriter(file).close(); // created, or emptied
		}
		catch (Exception exc)
		{
			System.out.println("Error during flushing file: " + exc.toString());
		}
	}
	
	private void saveUsers()
	{
		String file = buildFilePath();
		
		try
		{
			// Opening a FileWriter truncates the file, so it ends up holding exactly the current
			// vector, in order.
			PrintWriter pw = new PrintWriter (new FileWriter(file));
			for (int i = 0; i < users.size(); i ++)
			{
				pw.println(users.elementAt(i));
			}
			pw.close();
		}
		catch (Exception exc)
		{
			System.out.println("Failed in updating " + file + ". " + exc.toString());
		}
	}

	private void removeUser(String user, boolean all)
	{
		// Vector.remove drops only the first matching entry, so a name added twice needs two
		// removals. An absent name leaves the list unchanged, but the file is still rewritten.
		users.remove(user);
		saveUsers();
	}
	
	private String[] getUsers()
	{
		String[] usernames = new String[users.size()];
		for (int i = 0; i < users.size(); i ++)
		{
			usernames[i] = (String) users.elementAt(i);
		}
		return usernames;
	}
	
	private void printUsers()
	{
		System.out.println("++ Application monitor for " + appName);
		System.out.println("++ Currently, there are " + users.size() + " users:");
		String[] usernames = getUsers();
		for (int i = 0; i < usernames.length; i ++)
		{
			System.out.println("\t" + (i+ 1) + ": " + usernames[i]);
		}
	}
	
	public static void main (String[] argv)
	{		
		UserMonitor m = new UserMonitor("S:\\temp", "myapp"); 
		
		m.resetFile();
		
		m.printUsers();
		
		System.out.println ("*** Adding Henry"); 
		m.addUser("Henry");
		m.printUsers();
		
		System.out.println ("*** Adding Henry again"); 
		m.addUser("Henry");
		m.printUsers();
		
		System.out.println ("*** Adding Barry");
		m.addUser("Barry");
		m.printUsers();

		System.out.println ("*** Adding Mary");
		m.addUser("Mary");
		m.printUsers();
		
		System.out.println ("*** Deleting Henry once");
		m.removeUser("Henry", true);
		m.printUsers();

		System.out.println ("*** Deleting Henry once (2nd time)");
		m.removeUser("Henry", true);
		m.printUsers();

		System.out.println ("*** Deleting Mary once");
		m.removeUser("Mary", true);
		m.printUsers();

		System.out.println ("*** Deleting Barry once");
		m.removeUser("Barry", true);
		m.printUsers();
	}
}
