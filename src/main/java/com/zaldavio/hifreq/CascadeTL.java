/*
 * Models a cascade of transmission-line segments between a source and a load in a Swing window and
 * solves for the complex voltage at every junction over a frequency sweep. The user sets a segment
 * count, selects each segment in the list and assigns it a length, a unit and one of two six-value
 * parameter sets; Calculate becomes usable once every segment has been assigned. calculate()
 * builds a TransmissionLineModel for each segment, then for each frequency walks the junction
 * voltage ratios backward from the load to the source, solves the source-node voltage and walks
 * forward to fill the voltage table. The voltages array doubles as the "results exist" flag read
 * by export and by the drive-mode selector.
 */
package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;
import com.zaldavio.util.UnitConverter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.batik.swing.JSVGCanvas;

/*
 * Computes the node voltages along a cascade of transmission line segments
 * driven by a source and terminated by a load.
 */
public class CascadeTL extends JFrame implements ActionListener, ListSelectionListener {

  /**
   * Both impedances are overwritten from the termination combo boxes at the start of each
   * calculate() and are then echoed in the export header.
   */
  private double sourceImpedance = 50;				// Zs
  private double loadImpedance = 50;					// ZL
  /**
   * Used as the source voltage in V-driven mode and as the source current magnitude in I-driven
   * mode.
   */
  private double sourceVoltage = 2;						// Vs = 2
  
  /**
   * Defaults shared by the constructor and the Reset button to fill the parameter fields.
   */
  private static double defaultCharacteristicImpedance 	= 45;						// Zc=45
  private static double defaultEffectiveDielectric 	= 2.5;						// K = 2.5
  private static double defaultDcLoss 		= 0;													// A0 = 0
  private static double defaultSkinLoss 		= 0.0001;										// A1 = 0.0001
  private static double defaultRefFrequency 	= 1e9;												// freq=1000MHz
  private static double defaultLossTangent 	= 0.015;										// 0.015
  private static double defaultDcResistance 	= 0.001;
  private static double defaultSkinResistance = 0.0;
  private static double defaultInductance 	= 200e-9;
  private static double defaultDielectricConductance = 0.0;
  private static double defaultDielectricLoss = 0.0;
  private static double defaultCapacitance 	= 100e-12;
  private static double defaultLength = 1.0;
  
  /**
   * All per-segment arrays are sized segmentCount + 1 and indexed 1..segmentCount, so slot 0 is
   * unused and list index i maps to segment i + 1.
   */
  private double[] segmentLengths = null;
  private Object[] segmentUnits = null;
  private TransmissionLineModel[] transmissionLines = null;
  /**
   * Six values per segment, whose meaning depends on segmentIsWLine: when true, Zc, K, A0, A1, F
   * and tanD; when false, R0, Rs, L0, G0, Gd and C0.
   */
  private double[][] segmentParams = null;
  private boolean[] segmentIsWLine = null;
  private boolean[] segmentAssigned = null;
  /**
   * Sweep points rebuilt by each calculate() and passed to every segment model, so the model
   * arrays line up with these indices.
   */
  private double[] frequencies = null;
  /**
   * voltages[k][f] is the voltage at junction k for frequency f, where junction 0 is the source
   * node and junction segmentCount is the load node; null means there are no valid results.
   */
  private Complex[][] voltages = null;
  private String segmentPrefix = "Segment-";
  /**
   * Count of segments set by setSegmentCount(); frequencyCount is set by calculate() and bounds
   * the rows written on export.
   */
  private int segmentCount;
  private int frequencyCount;
  
  private JMenuBar menuBar;
  private JMenuItem exportMenuItem, exitMenuItem;
  private DefaultListModel segmentListModel;
  private JList segmentList;
  /**
   * terminationImpedance() checks only the suffix of these labels, so the OPEN and SHORT entries
   * must keep those endings.
   */
  private String[] sourceTerminationOptions = {"Zs=50",  "Zs=OPEN", "Zs=SHORT" };
  private String[] loadTerminationOptions = {"ZL=50",  "ZL=OPEN", "ZL=SHORT" };
  private Object[] yesNoOptions = {"Yes", "No"};
  
  /**
   * Switching modes reruns calculate() when results already exist.
   */
  private JComboBox modeSelector;							// 'V-driven', 'I-driven'
  private JComboBox sourceTerminationBox, loadTerminationBox;
  private JComboBox unitBox;											// mm, cm,...
  private JButton calculateButton;
  
  private JButton setSegmentCountButton;		// set count
  private JButton resetButton;								// reset to def
  private JButton assignButton;
  private JRadioButton adsRadio, wRadio;
  private JRadioButton fstepRadio, nfRadio;
  private ButtonGroup typeGroup;
  
  private JTextField segmentCountField;						// n can be set
  private JTextField fminField, fstepField, fmaxField;
  private JTextField nfField;															// Nfreqs
  private JTextField lengthField;
  private JTextField zcField, epsEffField;
  private JTextField a0Field, a1Field, fRefField, tanDField;
  private JTextField r0Field, rsField, lField, g0Field, gdField, c0Field;
  
  private JPanel mainPanel;
  private JPanel wParamsPanel, adsParamsPanel;
  private JLabel statusLabel;
  private JSVGCanvas svgCanvas = new JSVGCanvas();
  
  
// CascadeTL Constructor
  public CascadeTL() {
    // pack() at the end of the constructor resizes the frame to its components' preferred sizes,
    // which replaces this size.
    setSize(800, 500);
    getContentPane().setLayout(new BorderLayout());
    // The window close button does nothing; the program ends only through File > Exit.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    mainPanel = new JPanel(new BorderLayout());
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    
    JPanel wPanel = new JPanel(new BorderLayout());
    {
      String[] modeOptions = new String[]{"V-Driven", "I-Driven"};
      modeSelector = new JComboBox(modeOptions);
      modeSelector.addActionListener(this);
      wPanel.add(modeSelector, BorderLayout.NORTH);
      statusLabel = new JLabel("No Data");
      wPanel.add(statusLabel, BorderLayout.SOUTH);
      
      // The circuit picture is loaded from fig/multiTL_Vsrc.svg relative to the working directory.
      try {
        String sourceFileName = new StringBuilder().append(".").append(File.separator)
          .append("fig").append(File.separator)
          .append("multiTL_Vsrc.svg").toString();
        File imageFile = new File(sourceFileName);
        String uri = imageFile.toURI().toURL().toString();
        svgCanvas.setURI(uri);
        wPanel.add(svgCanvas, BorderLayout.CENTER);
        mainPanel.add(wPanel, BorderLayout.WEST);
      }
      catch (Exception ex) {
        // If building or setting the URI throws, the west panel holding the mode selector and
        // status label is never added, although both components still exist and are updated.
        System.out.println("Error: " + ex.toString());
      }
    }
    
    // set up menu
    {
      menuBar = new JMenuBar();
      JMenu fileMenu = new JMenu("File");
      exportMenuItem = new JMenuItem("Export");
      exportMenuItem.addActionListener(this);
      fileMenu.add(exportMenuItem);
      // quit the program
      exitMenuItem = new JMenuItem("Exit");
      exitMenuItem.addActionListener(this);
      fileMenu.add(exitMenuItem);
      menuBar.add(fileMenu);
      this.setJMenuBar(menuBar);
    }
    
    // Text edit fields for parameters
    JPanel settingPanel = new JPanel(new BorderLayout());
    {
      JPanel tlPanel = new JPanel(new BorderLayout());
      tlPanel.setBorder(new TitledBorder("Setting T-Line Parameters"));
      JPanel segmentPanel = new JPanel(new BorderLayout());
      {
        // segments
        JPanel segmentsPanel = new JPanel(new BorderLayout());
        {
          sourceTerminationBox = new JComboBox(sourceTerminationOptions);
          segmentsPanel.add(sourceTerminationBox, BorderLayout.NORTH);
          loadTerminationBox = new JComboBox(loadTerminationOptions);
          segmentsPanel.add(loadTerminationBox, BorderLayout.SOUTH);
          
          segmentListModel = new DefaultListModel();
          segmentList = new JList(segmentListModel);
          segmentList.addListSelectionListener(this);
          segmentsPanel.add(new JScrollPane(segmentList), BorderLayout.CENTER);
        }
        segmentPanel.add(segmentsPanel, BorderLayout.CENTER);
        
        // Set segment count
        {
          JPanel setNPanel = new JPanel(new BorderLayout());
          {
            setSegmentCountButton = new JButton("Set N");
            setSegmentCountButton.addActionListener(this);
            setNPanel.add(setSegmentCountButton, BorderLayout.EAST);
            segmentCountField = new JTextField("");
            setNPanel.add(segmentCountField, BorderLayout.CENTER);
          }
          segmentPanel.add(setNPanel, BorderLayout.SOUTH);
        }
      }
      tlPanel.add(segmentPanel, BorderLayout.WEST);
      
      // length & parameters for RLGC and skin effect, tan(delta)
      JPanel segmentParamsPanel = new JPanel(new BorderLayout());
      segmentParamsPanel.setBorder(new TitledBorder(
          "Parameters for the selected segment"));
      // length, type
      JPanel lengthTypePanel = new JPanel(new BorderLayout());
      {
        JPanel lengthPanel = new JPanel(new BorderLayout());
        {
          lengthPanel.add(new JLabel("  Length:"), BorderLayout.WEST);
          // The trailing spaces widen the field's preferred size; every read of the length trims
          // them before parsing.
          lengthField = new JTextField(String.valueOf(defaultLength) + 
            "         ");
          lengthPanel.add(lengthField, BorderLayout.CENTER);
          unitBox = new JComboBox(UnitConverter.units);
          // Newly assigned segments take their unit from this box, and setSegmentCount() gives
          // every segment "mm" until it is assigned.
          unitBox.setSelectedItem("mm");
          lengthPanel.add(unitBox, BorderLayout.EAST);
        }
        lengthTypePanel.add(lengthPanel, BorderLayout.CENTER);
        
        JPanel typePanel = new JPanel(new GridLayout(1, 3));
        typePanel.add(
            new JLabel("Type:", SwingConstants.RIGHT));
        typeGroup = new ButtonGroup();
        adsRadio = new JRadioButton("ADS");
        adsRadio.addActionListener(this);
        typeGroup.add(adsRadio);
        // Starting with adsRadio selected matches the initial panel visibility, where the Zc/K
        // fields are shown and the R0/C0 fields are hidden.
        adsRadio.setSelected(true);
        typePanel.add(adsRadio);
        wRadio = new JRadioButton("W");
        wRadio.addActionListener(this);
        typeGroup.add(wRadio);
        typePanel.add(wRadio);
        lengthTypePanel.add(typePanel, BorderLayout.EAST);
      }
      segmentParamsPanel.add(lengthTypePanel, BorderLayout.NORTH);
      
      // reset and assign buttons
      JPanel buttonPanel = new JPanel(new FlowLayout());
      {
        resetButton = new JButton("Reset");
        resetButton.addActionListener(this);
        buttonPanel.add(resetButton);
        
        assignButton = new JButton("Assign to the segment");
        assignButton.addActionListener(this);
        buttonPanel.add(assignButton);
      }
      segmentParamsPanel.add(buttonPanel, BorderLayout.SOUTH);
      
      // parameters for RLGC
      JPanel paramsGridPanel = new JPanel(new GridLayout(2, 1));
      {
        // These six fields are the values stored, in this order, when adsRadio is selected during
        // Assign.
        wParamsPanel = new JPanel(new GridLayout(6, 2));
        {
          wParamsPanel.add(new JLabel("characteristic impedance [Zc]", SwingConstants.RIGHT));
          zcField = new JTextField(String.valueOf(defaultCharacteristicImpedance));
          wParamsPanel.add(zcField);
          
          wParamsPanel.add(new JLabel("effective dielectric constant [K]", SwingConstants.RIGHT));
          epsEffField = new JTextField(String.valueOf(defaultEffectiveDielectric));
          wParamsPanel.add(epsEffField);
          
          wParamsPanel.add(new JLabel("conductor DC loss [A0]", SwingConstants.RIGHT));
          a0Field = new JTextField("0.0");
          wParamsPanel.add(a0Field);
          
          wParamsPanel.add(new JLabel("conductor skin Loss [A1]", SwingConstants.RIGHT));
          a1Field = new JTextField(String.valueOf(defaultSkinLoss));
          wParamsPanel.add(a1Field);
          
          wParamsPanel.add(new JLabel("ref frequency for A's [F]", SwingConstants.RIGHT));
          fRefField = new JTextField(String.valueOf(defaultRefFrequency));
          wParamsPanel.add(fRefField);
          
          wParamsPanel.add(new JLabel("dielectric loss tangent [tanD]", SwingConstants.RIGHT));
          tanDField = new JTextField(String.valueOf(defaultLossTangent));
          wParamsPanel.add(tanDField);
        }
        paramsGridPanel.add(wParamsPanel);
        
        // These six fields are the values stored, in this order, when wRadio is selected during
        // Assign.
        adsParamsPanel = new JPanel(new GridLayout(6, 2));
        {
          adsParamsPanel.add(new JLabel("DC resistance [R0]", SwingConstants.RIGHT));
          r0Field = new JTextField(String.valueOf(defaultDcResistance)); 
          adsParamsPanel.add(r0Field);
          
          adsParamsPanel.add(new JLabel("skin resistance [Rs]", SwingConstants.RIGHT));
          rsField = new JTextField("0.0"); 
          adsParamsPanel.add(rsField);
          
          adsParamsPanel.add(new JLabel("inductance [L0]", SwingConstants.RIGHT));
          lField = new JTextField(String.valueOf(defaultInductance));
          adsParamsPanel.add(lField);
          
          adsParamsPanel.add(new JLabel("dielectric conductance [G0]", SwingConstants.RIGHT));
          g0Field = new JTextField("0.0"); 
          adsParamsPanel.add(g0Field);
          
          adsParamsPanel.add(new JLabel("dielectric loss [Gd]", SwingConstants.RIGHT));
          gdField = new JTextField("0.0"); 
          adsParamsPanel.add(gdField);
          
          adsParamsPanel.add(new JLabel("capacitance [C0]", SwingConstants.RIGHT));
          c0Field = new JTextField(String.valueOf(defaultCapacitance));
          adsParamsPanel.add(c0Field);
        }
        // Hidden until wRadio is chosen; updateParameterPanels() keeps exactly one of the two
        // panels visible.
        adsParamsPanel.setVisible(false);
        paramsGridPanel.add(adsParamsPanel);
      }
      segmentParamsPanel.add(paramsGridPanel, BorderLayout.CENTER);
          
      tlPanel.add(segmentParamsPanel, BorderLayout.CENTER);
      settingPanel.add(tlPanel, BorderLayout.CENTER);
    }
    mainPanel.add(settingPanel, BorderLayout.CENTER);
    {
      JPanel freqPanel = new JPanel(new BorderLayout());
      freqPanel.setBorder(new TitledBorder("Setting Frequencies"));

      JPanel fPanel = new JPanel(new GridLayout(2, 4));

      JLabel flab1 = new JLabel("fmin");
      fPanel.add(flab1);
      JLabel flab2 = new JLabel("fmax");
      fPanel.add(flab2);
      
      fstepRadio = new JRadioButton("fstep");
      fPanel.add(fstepRadio);
      nfRadio = new JRadioButton("Nf");
      fPanel.add(nfRadio);
      
      ButtonGroup ffGroup = new ButtonGroup();
      ffGroup.add(fstepRadio);
      ffGroup.add(nfRadio);
      
      // Picks which of fstep or Nf drives the sweep; the other value is derived in calculate().
      fstepRadio.setSelected(true);
      fminField = new JTextField("1e3");
      fPanel.add(fminField);
      fmaxField = new JTextField("2e9");
      fPanel.add(fmaxField);
      fstepField = new JTextField("5e6");
      fPanel.add(fstepField);
      nfField = new JTextField("401");
      fPanel.add(nfField);
      
      freqPanel.add(fPanel, BorderLayout.CENTER);
      
      calculateButton = new JButton("Calculate");
      calculateButton.addActionListener(this);
      freqPanel.add(calculateButton, BorderLayout.EAST);
      
      settingPanel.add(freqPanel, BorderLayout.SOUTH);
    }
    
    pack();
  }
  
  /**
   * Shows the Zc/K panel when adsRadio is selected and the R0/C0 panel otherwise; it must be
   * called after any setSelected() on the radios, because that call fires no action event.
   */
  private void updateParameterPanels() {
    if (adsRadio.isSelected()) {
      wParamsPanel.setVisible(true);
      adsParamsPanel.setVisible(false);
    }
    else {
      wParamsPanel.setVisible(false);
      adsParamsPanel.setVisible(true);
    }
  }	// end of updateParameterPanels
  
  
  /**
   * Drops the list entries, stored segment data and results; segmentUnits and transmissionLines
   * keep their old arrays until setSegmentCount() replaces them.
   */
  private void clearSegments() {
    System.out.println("Reset all segments.");
    segmentListModel.removeAllElements();
    segmentLengths = null;
    segmentParams = null;
    segmentIsWLine = null;
    segmentAssigned = null;
    frequencies = null;
    voltages = null;
    statusLabel.setText("No Data");
  }
  
  
  /**
   * Replaces the segment set with a fresh, unassigned one of the typed size, asking first when
   * segments already exist.
   */
  private void setSegmentCount() {
    int listSize = segmentListModel.size();
    System.out.println("there are " + listSize + " segments before setting ");
    
    if (listSize > 0) {
      int reset = 
          JOptionPane.showOptionDialog(
              this,
              "Reset?", 
              "There are " + listSize + " segments now",
              JOptionPane.YES_NO_OPTION, 
              JOptionPane.QUESTION_MESSAGE, 
              null,
              yesNoOptions, 
              yesNoOptions[1]);
      // Index 0 is the "Yes" option; "No" or closing the dialog leaves the current segments
      // untouched.
      if (reset == 0)
        clearSegments();
      else
        return;
    }
    // Clears unconditionally, so the first setting of N also starts from empty state.
    clearSegments();
    
    try {
      segmentCount = Integer.parseInt(segmentCountField.getText().trim());
      // A count of zero leaves the per-segment arrays cleared and builds no list entries.
      if (segmentCount == 0)
        return;
      // One extra slot so segment numbers 1..N index directly; slot 0 stays unused.
      segmentLengths = new double[segmentCount + 1];
      segmentUnits = new Object[segmentCount + 1];
      transmissionLines = new TransmissionLineModel[segmentCount + 1];
      segmentAssigned = new boolean[segmentCount + 1];
      segmentParams = new double[segmentCount + 1][6];
      segmentIsWLine = new boolean[segmentCount + 1];

      System.out.println("N is set to " + segmentCount);
      for (int ni = 1; ni <= segmentCount; ni++) {
        segmentListModel.addElement(segmentPrefix + ni);
        segmentLengths[ni] = 0.0;
        segmentUnits[ni] = "mm";
        segmentAssigned[ni] = false;
        for (int ci = 0; ci < 6; ci++)
          segmentParams[ni][ci] = 0.0;
      } // end of ni loop

      // Calculate stays disabled until updateCalculateEnabled() sees every segment assigned.
      calculateButton.setEnabled(false);
    }
    catch (Exception ne) {
      // A non-numeric count, or a negative one that fails array allocation, ends here with the
      // segments cleared.
      System.out.println("Error: " + ne.toString());
    }
    
    return;
  }	// end of setSegmentCount
  
  
  /**
   * Only enables the button; it never disables it, so the button stays enabled until the next
   * setSegmentCount().
   */
  private void updateCalculateEnabled() {
    boolean allAssigned = true;
    for (int ni = 1; ni <= segmentCount; ni++)
      if (! segmentAssigned[ni]) {
        allAssigned = false;
        break;
      }
    
    if (allAssigned)
      calculateButton.setEnabled(true);
    return;
  }	// end of updateCalculateEnabled
  
  
  // OPEN and SHORT as a very large and a very small impedance
  private static double terminationImpedance(JComboBox box) {
    // OPEN and SHORT become 1e12 and 1e-9 ohms so the same admittance formulas work; any other
    // choice gives 50 ohms.
    String choice = box.getSelectedItem().toString();
    if (choice.endsWith("OPEN"))
      return 1e12;
    if (choice.endsWith("SHORT"))
      return 1e-9;
    return 50;
  }
  
  
  /**
   * Solves every junction voltage for every frequency and stores them in voltages, or sets
   * voltages to null and reports the error in the status label.
   */
  private void calculate() {
    sourceImpedance = terminationImpedance(sourceTerminationBox);
    loadImpedance = terminationImpedance(loadTerminationBox);
    Complex Zs = new Complex(sourceImpedance);
    Complex ZL = new Complex(loadImpedance);
    
    Complex Vs = new Complex(sourceVoltage);
    Complex Vnew = new Complex(0.0);
    
    Complex ONE = new Complex(1.0);
    Complex ONEPR = new Complex(0.0);
    Complex ONEPR2 = new Complex(0.0);
    Complex ONEMR = new Complex(0.0);
    
    Complex paraComplex;

    try {
      // Nf is parsed in both modes, so an unparseable Nf fails even when fstep mode is selected.
      frequencyCount = Integer.valueOf(nfField.getText().trim());
      double fmin = Double.valueOf(fminField.getText().trim());
      double fmax = Double.valueOf(fmaxField.getText().trim());
      double fstep = Double.valueOf(fstepField.getText().trim());
      if (nfRadio.isSelected()) {
        // With fmin 1e3, fmax 2e9 and Nf 401, the step is (2e9 - 1e3) / 400 = 4999997.5 Hz, and
        // the last point lands exactly on fmax.
        fstep = (fmax - fmin)/(frequencyCount - 1);
      }
      else {
        // The 1e-9 nudge keeps a quotient that should be a whole number but rounds just below it
        // from losing its last point; with 1e3, 2e9 and 5e6 the quotient is 399.9998, giving 400
        // points ending at 1.995001e9, below fmax.
        frequencyCount = (int) Math.floor((fmax - fmin)/fstep + 1e-9) + 1;
      }
      System.out.println("fstep = " + fstep);
      frequencies = new double[frequencyCount];
      for (int ifreq = 0; ifreq < frequencyCount; ifreq++) {
        // Points are fmin plus whole steps, so fmax is included only when the span is a multiple
        // of fstep.
        frequencies[ifreq] = fmin + ifreq*fstep;
        System.out.println("freq[" + ifreq + "]=" + frequencies[ifreq]);
      }
    }
    
    catch (Exception fe) {
      // Any parse failure leaves no results, so export and mode switching treat the data as
      // absent.
      System.out.println("Error in determining freq bounds: " + fe.toString());
      voltages = null;
      statusLabel.setText("No Data: " + fe.toString());
      return;
    }
    
    // ratios[k] holds V(k) / V(k+1) between neighbouring junctions
    Complex[] ratios = new Complex[segmentCount + 1];
    
    // Every junction gets a zeroed row of frequencyCount entries before the solve fills them.
    voltages = new Complex[segmentCount + 1][];
    for (int cni = 0; cni <= segmentCount; cni++) {
      ratios[cni] = new Complex(0.0);
      voltages[cni] = new Complex[frequencyCount];
      for (int cnfreq = 0; cnfreq < frequencyCount; cnfreq++)
        voltages[cni][cnfreq] = new Complex(0.0);
    }
    
    try {
      System.out.println("Freq calculated.");
      
        // build the frequency-domain model of each segment
      for (int sni = 1; sni <= segmentCount; sni++) {
        // Stored lengths are in the segment's own unit; the converter multiplier scales them
        // before they reach the model.
        double multiplierA = 
            UnitConverter.multiplier(segmentUnits[sni].toString().trim());
        // Type 1 marks segments stored from the Zc/K fields, and type 0 marks those stored from
        // the R0/C0 fields.
        int selectedType = 0;
        if (segmentIsWLine[sni])
          selectedType = 1;
        
        transmissionLines[sni] = new TransmissionLineModel(frequencies, 
            segmentParams[sni][0], segmentParams[sni][1], segmentParams[sni][2],
            segmentParams[sni][3], segmentParams[sni][4], segmentParams[sni][5],
            segmentLengths[sni] * multiplierA, selectedType);
      } // end of all segments
      
      System.out.println("tline array constructed.");
      
      // for each frequency
      for (int nf = 0; nf < frequencyCount; nf++) {
        System.out.println("nf=" + nf + ", freq=" + frequencies[nf]);
        
        // For the last segment, ending in ZL, V(N-1)/V(N) = cosh(A) + sinh(A)*B/ZL, where A is the
        // segment's propagation term and B its reference impedance; with B = ZL = 50 this reduces
        // to e^A, while an OPEN load of 1e12 leaves about cosh(A).
        paraComplex = transmissionLines[segmentCount].propagations[nf];
        Complex paraB = transmissionLines[segmentCount].referenceImpedances[nf];
        ONEPR = paraComplex.sinh().multiply(paraB).divide(ZL);
        ratios[segmentCount - 1] = paraComplex.cosh().add(ONEPR);

        System.out.println("ready for iterations for ratios");

        // Walks from the load toward the source. Kirchhoff's current law at junction i-1, using
        // each adjacent line's self term 1/(B tanh A) and transfer term 1/(B sinh A), gives
        // V(i-2)/V(i-1) from the already known V(i-1)/V(i), so ratios must be filled from the
        // highest index down. With one segment the loop does not run.
        for (int i = segmentCount; i >= 2; i--){
          System.out.println("i=" + i);
          paraComplex = transmissionLines[i].propagations[nf]; 	// record Ai+1
          paraB = transmissionLines[i].referenceImpedances[nf];	// Bi+1
          Complex paraA2 = transmissionLines[i - 1].propagations[nf];	// Ai
          Complex paraB2 = transmissionLines[i - 1].referenceImpedances[nf];	// Bi
          ONEPR = ONE.divide(paraComplex.tanh().multiply(paraB));
          ONEPR2 = ONE.divide(paraA2.tanh().multiply(paraB2));
          ONEMR = ONE.divide(paraComplex.sinh().multiply(paraB).multiply(ratios[i - 1]));
          ratios[i - 2] = paraA2.sinh().multiply(paraB2).multiply(ONEPR.add(ONEPR2).subtract(ONEMR));
        }

        // At the source node, Vnew is the total admittance seen there: the source branch 1/Zs plus
        // the first segment's self term, minus its transfer term divided by V(0)/V(1).
        paraComplex = transmissionLines[1].propagations[nf];	// record Ai
        paraB = transmissionLines[1].referenceImpedances[nf];	//  Bi
        ONEPR = ONE.divide(paraComplex.tanh().multiply(paraB));
        ONEPR2 = ONE.divide(Zs);
        ONEMR = ONE.divide(paraComplex.sinh().multiply(paraB).multiply(ratios[0]));
        // Example: one segment with B = 50, Zs = ZL = 50 gives ratio e^A and Vnew = 1/50 + 1/50 =
        // 2/50, so V-driven mode yields V(0) = 2/(50 * 2/50) = 1 and V(1) = e^-A.
        Vnew = ONEPR2.add(ONEPR).subtract(ONEMR);
				
        // V-driven treats Vs behind Zs, so Vs/Zs = V(0)*Vnew; I-driven injects Vs as a current, so
        // V(0) = Vs/Vnew.
        if (modeSelector.getSelectedIndex() == 1)		// I-Driven: Is with Zs in parallel
          voltages[0][nf] = Vs.divide(Vnew);
        else
          voltages[0][nf] = Vs.divide(Zs.multiply(Vnew));
        // Each later junction follows from the previous one by dividing by the stored ratio,
        // working from the source toward the load.
        for (int ecn = 1; ecn <= segmentCount; ecn++) {
          voltages[ecn][nf] = voltages[ecn - 1][nf].divide(ratios[ecn - 1]);
        }
      }		// end of frequency loop
    }
    catch (Exception ve) {
      // A failure in a segment model or in the complex arithmetic discards all results rather than
      // keeping a partly filled table.
      System.out.println("Error: " + ve.toString());
      voltages = null;
      statusLabel.setText("No Data: " + ve.toString());
      return;
    }
    
    statusLabel.setText("Data Ready!");
  } // end of calculate
  
  
  /**
   * Dispatches every button, menu item, radio and combo box event by comparing the source with the
   * stored components; each branch returns, so only one runs.
   */
  public void actionPerformed(ActionEvent e) {
    Object actionSource = e.getSource();
    if (actionSource == exportMenuItem) {
      // Exports only after a successful calculate(), since a failure resets voltages to null.
      if (voltages == null) {  // nothing calculated
        statusLabel.setText("No Data to export");
        return;
      }
      System.out.print("Exporting ... ");
      
      final JFileChooser fc = new JFileChooser();
      int returnVal = fc.showSaveDialog(this);
      if (returnVal == JFileChooser.APPROVE_OPTION) {
        File file = fc.getSelectedFile();
        String fname = file.getPath();
        
        // The writer is closed when the block ends, even when a write throws; errors are only
        // printed, and the done message still follows.
        try (PrintWriter writer = new PrintWriter(new FileWriter(fname))) {
          writer.println("###############################################################################");
          writer.println("# Solving " + segmentCount + " cascade transmission lines: ");
          for (int ni = 1; ni <= segmentCount; ni++) {
            writer.println("# " + ni + ": " + transmissionLines[ni].toString()
            	+ " length=" + segmentLengths[ni]);
          }
          writer.println("#");
          writer.println("# Source " + sourceVoltage 
              + ", Zs " + sourceImpedance + ", ZL "
              + loadImpedance);
          
          writer.println("#");
          writer.print("# fmin " + fminField.getText().trim() +
              ", fmax " + fmaxField.getText().trim() + ", ");
          if (fstepRadio.isSelected())
            writer.println("step " + fstepField.getText().trim());
          else
            writer.println("Nf " + nfField.getText().trim());
          
          
          writer.println("###############################################################################");
          
          // Columns are the frequency followed by the real and imaginary parts of V0 through VN,
          // with junction 0 at the source.
          writer.print("freq(Hz), "); 
          for (int ecn = 0; ecn <= segmentCount; ecn++)
            writer.print("V" + ecn + ".re, V" + ecn + ".im, ");
          writer.println();
          
          for (int ifreq = 0; ifreq < frequencyCount; ifreq++) {
           System.out.println("Writing f[" + ifreq + "]=" + frequencies[ifreq]);
           // One row per sweep point, with values in scientific notation, written in the same
           // junction order as the header.
           writer.printf("%10.7e, ", frequencies[ifreq]);
           for (int ecn = 0; ecn <= segmentCount; ecn++) {
             writer.printf("%12.7e, %12.7e", voltages[ecn][ifreq].re(), 
                 voltages[ecn][ifreq].im());
             if (ecn < segmentCount) 
               writer.print(", ");
           }
           writer.println();
          }
        }
        
        catch (Exception ee) {
          System.out.println("Problem in exporting V data: " + ee.toString());
        }
        
        System.out.print("in " + fname);
        System.out.println(" ...Done.");
      }
      return;
    } // end of export
    
    if (actionSource == exitMenuItem) {
      System.out.println("Menu File::Exit");
      
      int quit = 
          JOptionPane.showOptionDialog(
              this,
              "Exit the program?", 
              "Confirm exiting",
              JOptionPane.YES_NO_OPTION, 
              JOptionPane.QUESTION_MESSAGE, 
              null,
              yesNoOptions, 
              yesNoOptions[1]);
      // Only the "Yes" option, index 0, exits; the process ends with status 1.
      if (quit == 0) {
        setVisible(false);
        dispose();
        System.exit(1);
      }
      return;
    }
    
    if (actionSource == modeSelector) {
      // Recalculating here makes the shown results follow the new drive mode without pressing
      // Calculate again.
      if (voltages != null)
        calculate();
      return;
    }
    
    if (actionSource == adsRadio || actionSource == wRadio) {
      updateParameterPanels();
      return;
    }
  
    if (actionSource == setSegmentCountButton) {
      setSegmentCount();
      return;
    }
    
    if (actionSource == resetButton) {
      lengthField.setText(String.valueOf(defaultLength) + "         ");
      zcField.setText(String.valueOf(defaultCharacteristicImpedance));
      epsEffField.setText(String.valueOf(defaultEffectiveDielectric));
      a0Field.setText("0.0");
      a1Field.setText(String.valueOf(defaultSkinLoss));
      fRefField.setText(String.valueOf(defaultRefFrequency));
      tanDField.setText(String.valueOf(defaultLossTangent));
      
      r0Field.setText(String.valueOf(defaultDcResistance));
      rsField.setText("0.0"); 
      lField.setText(String.valueOf(defaultInductance));
      g0Field.setText("0.0"); 
      gdField.setText("0.0"); 
      c0Field.setText(String.valueOf(defaultCapacitance));
      return;
    }
    
    if (actionSource == assignButton) {
      // No selection gives index -1, so selectedNI becomes 0, the unused slot, which is also where
      // the unit below is written.
      int selectedNI = segmentList.getSelectedIndex() + 1;
      segmentUnits[selectedNI] = unitBox.getSelectedItem();
      if (selectedNI > 0) {
        System.out.println("Assigning parameters to " + segmentPrefix + selectedNI);
        try {
          // Fields are parsed one at a time, so a bad value leaves earlier fields of this segment
          // updated while its assigned flag keeps its old value.
          segmentLengths[selectedNI] = Double.valueOf(lengthField.getText().trim());
          if (adsRadio.isSelected()) {
            segmentParams[selectedNI][0] = Double.valueOf(zcField.getText().trim());
            segmentParams[selectedNI][1] = Double.valueOf(epsEffField.getText().trim());
            segmentParams[selectedNI][2] = Double.valueOf(a0Field.getText().trim());
            segmentParams[selectedNI][3] = Double.valueOf(a1Field.getText().trim());
            segmentParams[selectedNI][4] = Double.valueOf(fRefField.getText().trim());
            segmentParams[selectedNI][5] = Double.valueOf(tanDField.getText().trim());
            // The flag records which field set was stored so selection and calculate() read the
            // six values with the right meaning.
            segmentIsWLine[selectedNI] = true;
          }
          else {
            segmentParams[selectedNI][0] = Double.valueOf(r0Field.getText().trim());
            segmentParams[selectedNI][1] = Double.valueOf(rsField.getText().trim());
            segmentParams[selectedNI][2] = Double.valueOf(lField.getText().trim());
            segmentParams[selectedNI][3] = Double.valueOf(g0Field.getText().trim());
            segmentParams[selectedNI][4] = Double.valueOf(gdField.getText().trim());
            segmentParams[selectedNI][5] = Double.valueOf(c0Field.getText().trim());
            segmentIsWLine[selectedNI] = false;
          }
          segmentAssigned[selectedNI] = true;
        }
        catch (Exception se) {
          System.out.println("Error: " + se.toString());
        }
        // Runs even after a parse error, but can only ever enable Calculate.
        updateCalculateEnabled();
        return;
      }
      else {
        System.out.println("Please select a segment in the list!");
      }
      return;
    }
    
    if (actionSource == calculateButton) {
      calculate();
      return;
    }
  } // end of action performed

  
  /**
   * On selecting an assigned segment, reloads its stored length, unit, type and six values into
   * the edit fields; unassigned segments leave the fields unchanged.
   */
  public void valueChanged(ListSelectionEvent e) {
    Object actionSource = e.getSource();
    
    if (actionSource == segmentList) {
      int selectedNI = segmentList.getSelectedIndex() + 1;
      if (segmentAssigned[selectedNI]) {
        lengthField.setText(String.valueOf(segmentLengths[selectedNI]));
        unitBox.setSelectedItem(segmentUnits[selectedNI]);
        if (segmentIsWLine[selectedNI]) {
          // setSelected() fires no action event, so updateParameterPanels() is called explicitly
          // afterwards to swap the panels.
          adsRadio.setSelected(true);
          zcField.setText(String.valueOf(segmentParams[selectedNI][0]));
          epsEffField.setText(String.valueOf(segmentParams[selectedNI][1]));
          a0Field.setText(String.valueOf(segmentParams[selectedNI][2]));
          a1Field.setText(String.valueOf(segmentParams[selectedNI][3]));
          fRefField.setText(String.valueOf(segmentParams[selectedNI][4]));
          tanDField.setText(String.valueOf(segmentParams[selectedNI][5]));
        }
        else {
          wRadio.setSelected(true);
          r0Field.setText(String.valueOf(segmentParams[selectedNI][0]));
          rsField.setText(String.valueOf(segmentParams[selectedNI][1]));
          lField.setText(String.valueOf(segmentParams[selectedNI][2]));
          g0Field.setText(String.valueOf(segmentParams[selectedNI][3]));
          gdField.setText(String.valueOf(segmentParams[selectedNI][4]));
          c0Field.setText(String.valueOf(segmentParams[selectedNI][5]));
        }
        updateParameterPanels();
      }
    }
    return;
  } // end of valueChanged
  
  
  /**
   * Builds and shows the window; all further work runs from the event handlers.
   */
  public static void main(String[] args) {
    CascadeTL segmentsFrame = new CascadeTL();
    segmentsFrame.setVisible(true);
    return;
  }
}
