/*
 * Represents a quantity that is either a numeric constant or a named variable with low, nominal
 * and high values, and builds readable expression text as such quantities are combined. parse
 * turns text such as "name~1:2:3" into an instance, add and multiply join two instances into a new
 * one whose expression text and nominal value are computed together, and sqrt2, asin and hypot are
 * layered on top of those. The flags set by the constructors and operations steer how later
 * operations and format render the text. The ANONYMOUS expression marks an unnamed value that is
 * written as its number.
 */
package com.zaldavio.util;

import java.util.StringTokenizer;

public class VarPar
{
	/**
	 * Splits a name from its values in parse and joins them again in format.
	 */
	static String separator = "~";
	private static String listSeparator = ":";
	
    /**
     * Sentinel expression meaning "no name"; add and multiply compare against it with equals to
     * decide whether to print a number instead.
     */
    static String anonymousName = "ANONYMOUS";
	
	boolean isConstant = true;
	boolean isResolved = true;
	boolean isIndependent = true;
	/**
	 * Set true by add so that a later multiply wraps the sum, giving "(a+b)*c" rather than
	 * "a+b*c".
	 */
	boolean needParentheses = false;
	private boolean expanded = false;
	
	private String unit = "";
	
	String expression = anonymousName;

	private double low;
	double nominal;
	private double high;

	public VarPar() {}
			
	private VarPar (String exp, double low, double nominal, double high)
	{
		this.isConstant = false;
		this.expression = exp;
		this.low = low;
		this.nominal = nominal;
		this.high = high;
	}
		
	/**
	 * Constant: expression stays ANONYMOUS, isConstant stays true and low, nominal and high are
	 * all the same value.
	 */
	private VarPar (double nom)
	{
		this.nominal = nom;
		this.low = nom;
		this.high = nom;
	}

	/**
	 * "e" and "pi", in any letter case, become anonymous constants; any other text becomes an
	 * unresolved variable whose values keep the default 0.0.
	 */
	private VarPar (String exp)
	{
		if (exp.equalsIgnoreCase ("e") ||
			exp.equalsIgnoreCase ("pi"))
		{
			this.expression = anonymousName;
			if (exp.equalsIgnoreCase ("e"))
			{
				this.nominal = Math.E;
				this.low = Math.E;
				this.high = Math.E;
			}
			else 
			if (exp.equalsIgnoreCase ("pi"))
			{
				this.nominal = Math.PI;
				this.low = Math.PI;
				this.high = Math.PI;
			}			
		}
		else
		{
			this.isConstant = false;
			this.isResolved = false;
			this.expression = exp;
		}
	}

	private VarPar (String exp, double nom)
	{
		this.isConstant = false;
		this.expression = exp;
		this.nominal = nom;
		this.low = nom;
		this.high = nom;
	}

	/**
	 * Nominal is the midpoint, e.g. low 1.0 and high 3.0 give 2.0.
	 */
	private VarPar (String exp, double low, double high)
	{
		this.isConstant = false;
		this.expression = exp;
		this.low = low;
		this.high = high;
		this.nominal = (low + high) / 2.0;
	}


	public VarPar (VarPar vp)
	{
		this.isConstant = vp.isConstant;
		this.isResolved = vp.isResolved;
		this.isIndependent = vp.isIndependent;
		this.needParentheses = vp.needParentheses;
		this.expanded = vp.expanded;
		this.unit = vp.unit;
		this.expression = vp.expression;
		this.low = vp.low;
		this.nominal = vp.nominal;
		this.high = vp.high;
	}

	/**
	 * Text without "~" is tried as a number, e.g. "1e3" gives a constant and "x" or "pi" fall to
	 * the String constructor. Text with "~" gives a named variable whose values follow the first
	 * "~" and are split on ":".
	 */
	public static VarPar parse (String expression)
	{
		VarPar result = new VarPar();
		int index;
		if ((index = expression.indexOf(separator)) < 0)
		{
			try
			{
				double val = Double.valueOf(expression).doubleValue();
				
				// no exception thrown, it must be numeric constant
				result = new VarPar(val);
			}
			catch (Exception exc)
			{
				result = new VarPar(expression);
			}
		}
		else
		{
			// retrieve the name
			String varname = expression.substring(0, index);
			
			StringTokenizer st = new StringTokenizer(
				expression.substring(index + 1),
				listSeparator);
				
			int n = st.countTokens();
			double low;
			double nominal;
			double high;

			// One value sets all three; two are low and high with a midpoint nominal; three or
			// more use the first three and ignore the rest. With none, as in "x~", the default
			// branch's nextToken throws NoSuchElementException.
			switch (n)
			{
				case 1:					
					// just nominal
					nominal = Double.valueOf(st.nextToken()).doubleValue();
					result = new VarPar(varname, nominal);
					break;

				case 2:
					// low, high
					low = Double.valueOf(st.nextToken()).doubleValue();
					high = Double.valueOf(st.nextToken()).doubleValue();
					result = new VarPar(varname, low, high);
					break;

				default:
					// low, nominal, high
					low = Double.valueOf(st.nextToken()).doubleValue();
					nominal = Double.valueOf(st.nextToken()).doubleValue();
					high = Double.valueOf(st.nextToken()).doubleValue();
					result = new VarPar(varname, low, nominal, high);
			}
		}
		
		return result;
	}
	
	/**
	 * Constants print only their nominal; independent named values print "name~nominal", e.g.
	 * "d~0.5"; results of add and multiply print only their expression.
	 */
	public final String format()
	{
		String result;

		if (this.isConstant)
		{
			return String.valueOf(this.nominal);
		}
		else
		{			
			result = expression;
			if (this.isIndependent)
			{
				result += separator + String.valueOf(this.nominal);
				expanded = true;
			}
		}

        return result;
	}

	@Override
	public String toString()
	{
        return format();
	}




	/**
	 * An anonymous side is written as its number followed by its unit. A negative anonymous right
	 * side becomes a subtraction, e.g. "a" plus -3.0 with unit "mil" gives "a-3.0mil". The
	 * result's unit is x's unless that is empty.
	 */
	public static VarPar add(VarPar x, VarPar y)
	{
		String xexp = x.expression;
		String yexp = y.expression;
		
		double nominal = x.nominal + y.nominal;

		VarPar result = new VarPar();
		
		StringBuffer sb = new StringBuffer();

		if (xexp.equals(VarPar.anonymousName))
		{
			if (yexp.equals(VarPar.anonymousName))
			{
				// final expression = "ANONYMOUS"
				result = new VarPar(nominal);
				if (x.unit.equals(""))
					result.unit = y.unit;
				else
					result.unit = x.unit;
				return result;
			}
			else
			{
				// qualifies the nominal number 
				sb.append(String.valueOf(x.nominal) + x.unit + "+" + yexp);
			}
		}
		else
		if (yexp.equals(VarPar.anonymousName))
		{
			// qualifies the nominal number
			// a special case
			if (y.nominal < 0)
				sb.append(xexp + "-" + String.valueOf(-y.nominal) + y.unit);
			else
				sb.append(xexp + "+" + String.valueOf(y.nominal) + y.unit);
		}
		else
		{
			sb.append(xexp + "+" + yexp);
		}

		// The (String, double) constructor sets low and high equal to the summed nominal.
		result = new VarPar(sb.toString(), nominal);

		// Both flags combine with AND, so one unresolved operand makes the sum unresolved.
		result.isConstant = x.isConstant && y.isConstant;

		result.isResolved = x.isResolved && y.isResolved;

		if (x.unit.equals(""))
			result.unit = y.unit;
		else
			result.unit = x.unit;

		result.isIndependent = false;
        result.needParentheses = true;

		return result;
	}

    /**
     * Unlike add, an anonymous left operand is written without its unit. A negative anonymous
     * right operand is wrapped, e.g. "a*(-2.0)", to keep two operators from sitting together.
     */
    public static VarPar multiply(VarPar x, VarPar y)
	{
		String xexp = x.expression;
		String yexp = y.expression;

		if (x.needParentheses)
			xexp = "(" + xexp + ")";

		if (y.needParentheses)
			yexp = "(" + yexp + ")";

		double nominal = x.nominal * y.nominal;

		VarPar result = new VarPar();

		StringBuffer sb = new StringBuffer();

		if (xexp.equals(VarPar.anonymousName))
        {
            if (yexp.equals(VarPar.anonymousName))
			{
				// final expression = "ANONYMOUS"
				result = new VarPar(nominal);
				if (x.unit.equals(""))
					result.unit = y.unit;
				else
					result.unit = x.unit;
				return result;
			}
			else
			{
                // does not qualify the nominal number with its unit
				sb.append(String.valueOf(x.nominal) + "*" + yexp);
			}
		}
		else
		if (yexp.equals(VarPar.anonymousName))
		{
			// parenthesis may be needed.
			if (y.nominal < 0)
				sb.append(xexp + "*(" + String.valueOf(y.nominal) + ")");
			else
				sb.append(xexp + "*" + String.valueOf(y.nominal));
		}
		else
		{
            sb.append(xexp + "*" + yexp);
		}

		result = new VarPar(sb.toString(), nominal);

		result.isConstant = x.isConstant && y.isConstant;

		result.isResolved = x.isResolved && y.isResolved;

		if (x.unit.equals(""))
			result.unit = y.unit;
		else
			result.unit = x.unit;

		result.isIndependent = false;
        result.needParentheses = false;

		return result;
	}


	/**
	 * Constants fold to a constant square root; otherwise the text becomes "sqrt(...)" and the
	 * nominal is computed only when the operand is resolved.
	 */
	private static VarPar sqrt2(VarPar x)
	{
		VarPar result;

		if (x.isConstant)
		{
			result = new VarPar(Math.sqrt(x.nominal));
		}
		else
		{
			String exp;
			exp = "sqrt(" + x.expression + ")";
			if (x.isResolved)
				result = new VarPar(exp, Math.sqrt(x.nominal));
			else
				result = new VarPar(exp);
		}

		return result;
	}

	/**
	 * Same pattern as sqrt2; Math.asin yields NaN for a nominal outside [-1, 1].
	 */
	private static VarPar asin(VarPar x)
	{
		VarPar result;

		if (x.isConstant)
		{
			result = new VarPar(Math.asin(x.nominal));
		}
		else
		{
			String exp;
			exp = "asin(" + x.expression + ")";
			if (x.isResolved)
				result = new VarPar(exp, Math.asin(x.nominal));
			else
				result = new VarPar(exp);
		}

		return result;
	}

    /**
     * Builds sqrt(x*x+y*y) from multiply, add and sqrt2, e.g. constants 3.0 and 4.0 give the
     * constant 5.0, while names "a" and "b" give "sqrt(a*a+b*b)".
     */
    private static VarPar hypot (VarPar x, VarPar y)
    {
        VarPar xsqr = VarPar.multiply(x, x);
        VarPar ysqr = VarPar.multiply(y, y);

        VarPar sum = VarPar.add(xsqr, ysqr);

        VarPar result = VarPar.sqrt2(sum);

        return result;
    }

	/**
	 * Builds one constant, one unresolved name and one named value, combines them, and prints each
	 * result through format.
	 */
	public static void main (String[] argv)
	{
		VarPar a = new VarPar(2.0);
		a.unit = "mil";
		VarPar b = new VarPar("c");
		b.unit = "um";
		VarPar c = new VarPar("d", 0.5);
		b.unit = "mil";

		// a is anonymous and b is named, so the sum reads "2.0mil+c".
		VarPar vp = add(a, b);
		System.out.println("vpa1: " + vp.format());

		VarPar vp2 = sqrt2(a);
		VarPar vp3 = sqrt2(b);
		VarPar vp4 = hypot(a, b);
		VarPar vp5 = hypot(b, c);
		VarPar vp6 = VarPar.asin(c); 

		System.out.println("vp1: " + a.format());
		System.out.println("vp2: " + b.format());
        System.out.println("vp3: " + c.format());
		System.out.println("vp4: " + vp2.format());
		System.out.println("vp5: " + vp3.format());
		System.out.println("vp6: " + vp4.format());
		System.out.println("vp7: " + vp5.format());
        System.out.println("vp8: " + vp6.format());
	}
}
