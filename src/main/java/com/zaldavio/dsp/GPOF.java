/*
 * Fits a sequence of complex samples with a sum of complex exponentials and returns one term per
 * fitted pole, each term holding a residue and a continuous-time exponent. getPoleTerms does the
 * work lazily on its first call. It builds Hankel matrices from the samples and takes an SVD of
 * the matrix without its last row to choose a rank M. It then forms an M×M reduced matrix from the
 * matrix without its first row and takes its eigenvalues as discrete poles. solveResidues fits
 * residues to all samples by least squares on a Vandermonde matrix, and each pole z becomes
 * ln(z)/samplingPeriod. Results are cached in poleTerms behind the computed flag, evaluateAt sums
 * the terms once they exist, and main fits a fixed 100-sample sequence and plots it against the
 * fitted values.
 */
package com.zaldavio.dsp;

import Jama.Matrix;
import Jama.SingularValueDecomposition;

import Jampack.Eig;
import Jampack.H;
import Jampack.Inv;
import Jampack.JampackException;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zdiagmat;
import Jampack.Zmat;
import Jampack.Zsvd;

import com.zaldavio.gui.EyePlotFrame;

import java.util.Vector;

import org.jfree.data.xy.XYSeries;

public class GPOF {
	/**
	 * Holds Z elements; every access casts to Z, so any other element type fails with a
	 * ClassCastException.
	 */
	private Vector samples;
	private int modelOrder;		//if modelOrder=-1, then the modelOrder is set to N/2
	/**
	 * Divisor that turns each discrete pole's logarithm into an exponent; the default
	 * constructor's 0 makes that double division give infinite or NaN exponents.
	 */
	private double samplingPeriod;
	private int autoRank;
	//rank flag; =0, then model order is rank order; else rank order is determined automatically
	private GpofTerm [] poleTerms;
	/**
	 * Shared cutoff: it ends the rank search, zeroes tiny exponent real parts and, in debug
	 * output, prints tiny residue parts as 0.0.
	 */
	private static double tolerance=1.E-12;

	private boolean computed=false; //flag for the results of GPOF computation

	private static boolean debug=false; //debugging flags.

	//default constructor.
	public GPOF() {
		samples=new Vector();
		modelOrder=-1;
		samplingPeriod=0;
		autoRank=0;
		computed=false;
	}
	
	public GPOF(Vector samples,int modelOrder, double samplingPeriod,int autoRank) {
		this.samples=samples;
		this.modelOrder=modelOrder;
		this.samplingPeriod=samplingPeriod;
		this.autoRank=1; //the autoRank argument is ignored; automatic ranking is always on
		computed=false;
	}

	/*
	 * Computes the residues with the given "Poles".
	 * The result is a Mx1 Jampack-matrix (one row per pole).
	 */
	private static Zmat solveResidues(Vector originalSamples, Zdiagmat Poles) {
		Zmat Residues=null;
		Zmat Eb;
		// Eb is the N×1 column of all samples, the right-hand side of the least-squares fit.
		Z [][] temp=new Z [originalSamples.size()][1];
		for (int i=0;i<originalSamples.size();i++) {
			temp[i][0]=(Z)originalSamples.elementAt(i); //i_th sample
		}
		Eb=new Zmat(temp);
		int N=originalSamples.size();
		int M=Poles.dx;
		temp=new Z [N][M];
		Complex gg;
		// Vandermonde matrix: row i, column j holds pole j raised to the power i, so with poles
		// 0.5 and 2, row 3 is (0.125, 8).
		for (int i=0;i<N;i++) {
			for (int j=0;j<M;j++) {
				gg=Complex.pow(new Complex(Poles.get0(j).re,Poles.get0(j).im),i);
				temp[i][j]=new Z(gg.getReal(),gg.getImag());
			}
		}
		Zmat Vk=new Zmat(temp);


		try {
			Zmat U=H.o(Vk);
			//least squares: (U*Vk)^-1 * U with U the conjugate transpose of Vk
			Residues=Times.o(Inv.o(Times.o(U,Vk)),U);
		} catch (Exception e) {
		}
		// Multiplying the M×N pseudo-inverse by the N×1 samples gives one residue per pole, in the
		// poles' diagonal order.
		Residues=Times.o(Residues,Eb);
		return Residues;
	}


	/**
	 * Computes the estimate value at the time value "t". If there
	 * are no pole terms, zero is returned.
	 * @param t Time , not necessarily the time index,
	 * @return Complex Estimate value.
	 */
	private Complex evaluateAt(double t) {
		// poleTerms is null until getPoleTerms has run, so calling this first throws a
		// NullPointerException.
		Complex result=new Complex(0);
		for (int i=0;i<poleTerms.length;i++) {
			result=result.add(poleTerms[i].evaluate(t));
		}
		return result;
	}

	public final GpofTerm [] getPoleTerms(){
		// Runs once per instance. A failure in the first SVD returns early with computed still
		// false, so a later call tries again.
		if (!(computed)) {
			if (modelOrder==-1) {
				modelOrder=samples.size()/2;
			}
			// Hankel matrix temp[i][j]=samples[i+j] of size (N-N/2+1)×(N/2); for N=100 it is
			// 51×50, and its last entry reads sample 99.
			Z [][] temp=new Z [samples.size()-samples.size()/2+1][samples.size()/2];
			for (int i=0;i<samples.size()-samples.size()/2+1;i++) {
				for (int j=0;j<samples.size()/2;j++) {
					temp[i][j]=(Z)samples.elementAt(i+j);
				}
			}
			//temp contains the samples...
			Zmat C;
			Zdiagmat S;
			Zsvd Svd;

			int i,j;
			try {
				C=new Zmat(temp);
				Svd=new Zsvd(C);
			} catch (JampackException je) {
				System.out.print("\nError occured.\nCalculation cancelled!\n");
				return poleTerms;
			}
			S=Svd.S;
			Z sigmac;

			Vector sigmas=new Vector();
			S.getProperties();
			for (i=1;i<=S.dx;i++) {
				sigmas.addElement(S.get(i));
			}
			//matrices A and B.
			Zmat A;
			Zmat B;
			try {
				// Second Hankel matrix of size (N-L)×(L+1), with L=modelOrder; for N=100 and L=50
				// it is 50×51. B keeps rows 1 to N-L-1 and A keeps rows 2 to N-L, using Jampack's
				// 1-based inclusive ranges, so each entry of A is the sample one step after the
				// same entry of B.
				temp=new Z [samples.size()-modelOrder][modelOrder+1];
				for (i=0;i<modelOrder+1;i++) {
					for (j=0;j<samples.size()-modelOrder;j++) {
						temp[j][i]=(Z)samples.elementAt(j+i);
					}
				}
				//temp[][]->C
				C=new Zmat(temp);
				B=C.get(1,samples.size()-modelOrder-1,1,modelOrder+1);
				A=C.get(2,samples.size()-modelOrder,1,modelOrder+1);
				Z zc;
				double [][] aa=new double  [B.nr][B.nc];
				Matrix svd;
				Matrix Umat;


				zc=new Z();
				// Only the real parts of B are copied, so the rank and the U and V bases come from
				// a real SVD.
				for (i=1;i<=B.nr;i++) {
					for (j=1;j<=B.nc;j++) {
						aa[i-1][j-1]=B.get(i,j).re;
					}
				}
				svd=new Matrix(aa);
				SingularValueDecomposition SVD=new SingularValueDecomposition(svd);
				double [] singularValues=SVD.getSingularValues();
				Umat=SVD.getU();
				// Jama's U and V are wrapped as Jampack matrices so the later products can mix
				// them with complex data.
				Zmat UU=new Zmat(Umat.getArray());
				Zmat VV=new Zmat(SVD.getV().getArray());
				Zdiagmat Sigma=new Zdiagmat(singularValues.length);
				for (int ii=0;ii<singularValues.length;ii++) {
					Sigma.put0(ii,new Z(singularValues[ii],0));
				}

				//the rank M is taken from the ratio of the singular values to the largest one
				int zz=Math.min(UU.nr,VV.nr);
				int M=1;
				int i2;
				Z sigmacZ;
				i2=1;
				sigmac=Sigma.get(1);
				sigmacZ=zc.Div(Sigma.get(2),sigmac);
				// Trace: with singular values 5, 1 and 1e-14, the loop steps i2 to 2 (M=1), then
				// to 3 (M=2), where 1e-14/5 is below tolerance, so it stops with M=2. If the first
				// ratio is already below tolerance, M stays 1, and M never exceeds zz-1.
				// Sigma.get(2) needs at least two singular values.
				while (sigmacZ.re>tolerance && i2<zz  ) {
					i2++;
					Z sigmaI=Sigma.get(i2);
					sigmacZ=zc.Div(sigmaI,sigmac);
					M=i2-1;
					if (debug) System.out.println("i="+i2+",sigmac=("+sigmaI.re+","+sigmaI.im+"), temp2Z=("+sigmacZ.re+","+sigmacZ.im+"), M="+M);
				}
				// With the four-argument constructor this never fires, since that constructor
				// stores 1.
				if (autoRank==0) M=modelOrder;
				//extra computations...
				int K=samples.size();

				Z [][] temp1Z=new Z [K-modelOrder-1][modelOrder+1];
				Z [][] temp2Z=new Z [K-modelOrder-1][modelOrder+1];
				//copies of the sample matrix without its last row and without its first row (not used further).
				for (i=0;i<K-modelOrder-1;i++) {
					for (j=0;j<modelOrder+1;j++) {
						temp1Z[i][j]=temp[i][j];
					}
				}
				for (i=1;i<K-modelOrder;i++) {
					for (j=0;j<modelOrder+1;j++) {
						temp2Z[i-1][j]=temp[i][j];
					}
				}
				Zmat SigmacZ,UZ,VZ;
				//UZM and VZM contain first M columns of U and V.
				Zmat UZM,VZM;
				// Builds Σ_M, the M×M diagonal of the M largest singular values with zeros
				// elsewhere.
				Z [][] c00Z=new Z [M][M];
				for (i=0;i<M;i++) {
					for (j=0;j<M;j++) {
						c00Z[j][i]=new Z(0.,0.);
					}
				}
				for (i=0;i<M;i++) {
					c00Z[i][i]=Sigma.get(i+1);
				}
				SigmacZ=new Zmat(c00Z);
				UZ=UU;
				VZ=VV;
				UZM=UZ.get(1,UZ.nr,1,M);
				VZM=VZ.get(1,VZ.nr,1,M);

				//inverse of SigmaZM
				Zmat SigmaAC, UZMAC;
				SigmaAC=Inv.o(SigmacZ);
				UZMAC=H.o(UZM);
				// C = Σ_M⁻¹ U_Mᴴ A V_M is M×M (M×rows, rows×(L+1), (L+1)×M); its eigenvalues are
				// taken as the discrete poles.
				C=Times.o(Times.o(Times.o(SigmaAC,UZMAC),A),VZM);

				Eig eig;
				eig=new Eig(C);


				Zdiagmat Poles=eig.D;
				Zmat Residues=solveResidues(samples,Poles);
				// When the residue vector is shorter than the pole list, only that many terms are
				// built.
				int NoReturned=Math.min(Poles.dx,Residues.nr);
				poleTerms=new GpofTerm [NoReturned];

				double [] rr=new double [Poles.dx];
				double [] ii=new double [Poles.dx];
				Complex Zp;
				if (debug) System.out.print("\n"+" ***Complex Poles***\n");
				for (int k=0;k<NoReturned;k++) {
					Zp=new Complex(Poles.get(k+1).re,Poles.get(k+1).im);
					// Exponent s = ln(z)/samplingPeriod using Complex's log; for example, z=0.5
					// with period 1 gives a real part of about -0.693. A real part within
					// ±tolerance is then set to exactly 0.
					rr[k]=Zp.log().getReal()/samplingPeriod;
					ii[k]=Zp.log().getImag()/samplingPeriod;
					if (rr[k]<tolerance && rr[k]>-tolerance) rr[k]=0;
					if (debug) {
						if (ii[k]>=0) System.out.print("S["+k+"] = "+(float)rr[k]
						                                               +" +j"+(float)ii[k]+"\n");
						else System.out.print("S["+k+"] = "+(float)rr[k]
						                                      +" -j"+(float)(-1*ii[k])+"\n");

					}
					// Residue k pairs with pole k because solveResidues orders its columns by the
					// same diagonal index.
					poleTerms[k]=new GpofTerm(Residues.get0(k,0),new Z(rr[k],ii[k]));
				}
				if (debug) System.out.print("\n");
				if (debug) {
					System.out.print("\n"+" ***Complex Residues***\n");
					for (int k=0;k<Residues.nr;k++) {
						StringBuffer buf=new StringBuffer("R["+k+"] = ");
						if (Residues.get0(k,0).re<tolerance && Residues.get0(k,0).re>-tolerance)
							buf.append("0.0");
						else buf.append((float)Residues.get0(k,0).re);
						if (Residues.get0(k,0).im<tolerance && Residues.get0(k,0).im>-tolerance)
							buf.append(" +j0.0");
						else {
							if (Residues.get0(k,0).im>0) buf.append(" +j"+(float)Residues.get0(k,0).im);
							else buf.append(" -j"+(float)(-1*Residues.get0(k,0).im));
						}
						System.out.print(buf+"\n");
					}
				}

			} catch (Exception e) {
				// computed is still set below after this catch, so poleTerms stays null or partly
				// filled and later calls return it without retrying.
				System.out.print(e.toString());
				e.printStackTrace();
			}
			computed=true;
		}
		return poleTerms;
	}

	public static void main(String[] args) {
		XYSeries [] series=new XYSeries[3];
		double [] CNST={-1.0, -0.9039239022952824, -0.8170784211407314, -0.7385767149187981,
				-0.6676171462938303, -0.6034750961171595, -0.5454955638202436, -0.4930864787331598,
				-0.44571265402551763, -0.402890321529133, -0.3641821916336149, -0.32919298780790557,
				-0.29756541014756543, -0.2689764867286835, -0.24313427550946684, -0.2197748831002536,
				-0.19865976995847076, -0.179573314489944, -0.16232061118184818, -0.14672548028245147,
				-0.13262866870306303, -0.11988622377030095, -0.10836802322189587, -0.09795644643476187,
				-0.08854517331628882, -0.08003809859347188, -0.07234835041290566, -0.06539740322986021,
				-0.05911427592751333, -0.05343480697775792, -0.04830099924173013, -0.043660427719346195,
				-0.03946570419995252, -0.035673993347252395, -0.03224657527690433, -0.029148450159957952,
				-0.026347980814448738, -0.02381656963539773, -0.021528366564116053, -0.01946000511467906,
				-0.01759036376194685, -0.015900350254492532, -0.014372706649902672, -0.012991833081525378,
				-0.01174362845702136, -0.010615346461976682, -0.009595465398126373, -0.008673570527013752,
				-0.007840247717611626, -0.007086987311865175, -0.006406097226458327, -0.005790624403423195,
				-0.005234283807468586, -0.004731394244968012, -0.00427682034920893, -0.0038659201394728076,
				-0.003494497618434182, -0.003158759923816599, -0.0028552785967502457, -0.002580954571314682,
				-0.002332986527749615, -0.0021088422861657526, -0.0019062329486362532, -0.001723089525615123,
				-0.00155754180799815, -0.0014078992690737383, -0.0012726338013398079, -0.0011503641118999592,
				-0.001039841617089058, -0.0009399376922881779, -0.0008496321467275528, -0.0007680028055854866,
				-0.0006942160929985586, -0.0006275185198194417, -0.0005672289891977492, -0.0005127318414106384,
				-0.00046347056691895005, -0.0004189421234483841, -0.00037869179906333526, -0.0003423085687765512,
				-0.0003094208972776129, -0.00027969294491888777,
				-0.0002528211382155407, -0.00022853106983852626,
				-0.00020657469644415653, -0.00018672780572526516, -0.00016878772681821718, -0.00015257126068507308,
				-0.00013791280933656192, -0.0001246626847920104, -0.00011268558050780087, -0.00010185918966502047,
				-9.20729562066405e-05, -8.322694587016918e-05, -7.523082568708162e-05,
				-6.800294152796305e-05, -6.14694842735143e-05, -5.556373609659349e-05,
				-5.0225389158537976e-05, -4.539992976248485e-05};

		debug=true;
		int i,j;
		Vector vect=new Vector();
		series[0]=new XYSeries("Original Sequence");
		// Each sample goes both into the GPOF input vector and into the "Original Sequence" plot
		// series.
		for (i=0;i<100;i++) {
			vect.addElement(new Z(CNST[i]));
			series[0].add(i,CNST[i]);
		}
		GPOF gpof;
		double SamplingFrequency=1;
		// modelOrder is 50 and the value 1 is passed as the sampling period, so the times given to
		// evaluateAt equal sample indices.
		gpof=new GPOF(vect,vect.size()/2,SamplingFrequency,1);
		GpofTerm [] ForecastingCoeff;
		ForecastingCoeff=gpof.getPoleTerms();
		if (debug) {
			for (i=0;i<ForecastingCoeff.length;i++) {
				System.out.println("("+ForecastingCoeff[i].coeff.re+","+ForecastingCoeff[i].coeff.im+")    ("+
						ForecastingCoeff[i].exponent.re+","+ForecastingCoeff[i].exponent.im+")");
			}
		}
		//Calculate the forecasting values;
		Complex totalComplex=new Complex(0);
		series[1]=new XYSeries("Approx-real");
		series[2]=new XYSeries("Approx-imag");
		// Evaluates the fitted sum at the same 100 indices, plotting real and imaginary parts as
		// separate series.
		for (j=0;j<100;j++) {
			totalComplex=gpof.evaluateAt(j);
			series[1].add(j,totalComplex.getReal());
			series[2].add(j,totalComplex.getImag());
		}
		// Axis labels are set through static setters before the frame is built.
		EyePlotFrame.setXLabel("Time");
		EyePlotFrame.setYLabel("Function value");
		EyePlotFrame f=new EyePlotFrame(series);
		f.setTitle("Testing GPOF routine");
		f.setVisible(true);
	}

}
