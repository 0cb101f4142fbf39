package com.zaldavio.td;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Time-domain reflectometer data: the time sequence, the impedance sequence and
 * the step voltage it implies for a 0.2 V incident step into 50 ohm.
 */
public class TDRdata
{
	private double[] timeSeq;
	private double[] zSeq;
	private double[] vSeq;

	public TDRdata()
	{}

	// numeric lines of "time impedance"; other lines are skipped
	public void findTimeSeq(String file)
	{
		// The time and impedance sequences come from separate reads, and nothing checks that their
		// lengths match.
		timeSeq = readColumns(file)[0];
	}

	public void findYseq(String file)
	{
		zSeq = readColumns(file)[1];
		vSeq = new double[zSeq.length];
		// Reflection coefficient (Z - 50) / (Z + 50) on a 0.2 V step: Z = 50 gives 0.2 V, Z = 100
		// gives 0.2667 V, and Z = 0 gives 0 V.
		for (int i = 0; i < zSeq.length; i++)
			vSeq[i] = 0.2 * (1 + (zSeq[i] - 50) / (zSeq[i] + 50));
	}

	// plain "x y" lines: y is taken as both the impedance and the voltage sequence
	public void readXYdata(String file)
	{
		double[][] columns = readColumns(file);
		timeSeq = columns[0];
		zSeq = columns[1];
		// Cloned so that the voltage and impedance sequences never share one array.
		vSeq = columns[1].clone();
	}

	private static double[][] readColumns(String file)
	{
		Vector rows = new Vector();
		try (BufferedReader br = new BufferedReader(new FileReader(file)))
		{
			String line;
			while ((line = br.readLine()) != null)
			{
				StringTokenizer st = new StringTokenizer(line, " \t,");
				// Only the first two tokens count, so extra columns are ignored.
				if (st.countTokens() < 2)
					continue;
				try
				{
					// A line whose first two tokens are not both numbers, such as a header, is
					// dropped whole.
					rows.addElement(new double[] {Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken())});
				}
				catch (NumberFormatException nfe)
				{
					// not a data line
				}
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException("Error in reading " + file, e); // no sequences from a file that could not be read
		}
		// A file with no data lines gives two zero-length arrays.
		double[][] columns = new double[2][rows.size()];
		for (int i = 0; i < rows.size(); i++)
		{
			columns[0][i] = ((double[]) rows.elementAt(i))[0];
			columns[1][i] = ((double[]) rows.elementAt(i))[1];
		}
		return columns;
	}

	public double[] get_timeSeq()
	{
		return timeSeq;
	}

	public double[] get_zSeq()
	{
		return zSeq;
	}

	public double[] get_vSeq()
	{
		return vSeq;
	}
}
