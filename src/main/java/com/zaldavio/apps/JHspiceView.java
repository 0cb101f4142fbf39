/*
 * Swing main window that loads simulation result files into named data modules, lists their
 * variables, and builds plot series from them for one of three plotting packages. Opening files
 * parses each into an HSimData, stores it in dataTable under its module name and lists that name
 * in dataModel. Selecting a module fills the variable list through showSelectedData. addToPlot
 * turns the selected variables into MjoXYSeries2 objects, optionally through a value filter and
 * per sweep step, and keeps them in seriesTable and componentModel under the same names. Plot all
 * sends every listed series to a new figure. The constructor runs loadLicense once; it fills the
 * static fields shown in About and sets demoRestricted, which blocks export and limits plots to
 * one curve.
 */
package com.zaldavio.apps;

import com.zaldavio.gui.EyePlotFrame;
import com.zaldavio.gui.PtPlotFrame;
import com.zaldavio.hspice.HSimData;
import com.zaldavio.util.MacAddress;
import com.zaldavio.util.StringUtil;
import com.normenix.a.b;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import mjo.core.MjoGraph;
import mjo.core.data.MjoXYSeries2;

import org.jfree.data.xy.XYSeries;

/**
 * Viewer for HSPICE simulation results.
 */

public class JHspiceView extends JFrame implements ActionListener,
		ListSelectionListener {

	/**
	 * Computed once when the class loads. Only on Mac OS X is MjoGraph offered; elsewhere the
	 * constructor switches the default plotter to JFreeChart.
	 */
	private static boolean macOs = System.getProperty("os.name").toLowerCase()
			.startsWith("mac os x");
	private static String publisher = "Sample Labs";
	private static String appTitle = "H-SPICE Viewer";
	private static String toolName = "";
	/**
	 * Fixed value. The REGULAR check requires the license's MajorVersion to equal it, and About
	 * shows it with minorVersion.
	 */
	private static String expectedMajorVersion = "1";
	private static String majorVersion = "1";
	private static String minorVersion = "2";
	private static String releaseDate = "2018-01-15";
	/**
	 * From here down the static fields are overwritten by loadLicense and read only by About and
	 * the restriction checks. They keep these empty values if loadLicense throws before reaching
	 * them.
	 */
	private static String userType = "";
	private static String targetUserName = "";
	private static String currentUserName = "";
	private static String affiliation = "";
	private static String email = "";
	private static String targetIpPrefix = "";
	/**
	 * Stays null if the local host lookup fails; otherwise it holds one dotted string per address
	 * resolved for the host name.
	 */
	private static String[] myIpAddresses = null;
	private static String targetHostName = "";
	private static String myHostName = "";
	private static String targetMac = "";
	private static String myMac = "";
	private static String licenseStartDate = "";
	private static String expirationDate = "";

	/**
	 * Starts false. loadLicense changes it only in the branch for a recognised user type. When
	 * true, Export Data is refused and plotCurves allows a single series.
	 */
	private boolean demoRestricted = false;

	// menus
	private JMenuItem openItem, exportItem, exitItem;
	private JMenuItem xFactorItem;
	private JMenuItem plotterItem;
	private JMenuItem aboutItem;

	// lists
	private DefaultListModel dataModel, variableModel, filterModel,
			componentModel;
	private JList dataList, variableList, filterList, componentList;

	// buttons
	private JButton renameButton, deleteAllDataButton, deleteDataButton,
			scaleButton, shiftButton, deleteComponentButton,
			deleteAllComponentsButton, plotAllButton;

	/**
	 * Keys must equal the strings in dataModel and componentModel, because every handler looks
	 * entries up by the selected list value.
	 */
	private Hashtable dataTable = new Hashtable();
	private Hashtable seriesTable = new Hashtable();

	/**
	 * Every x value is divided by this when a series is built, and it picks the unit prefix of the
	 * x label. Changing it later does not rescale series already in seriesTable.
	 */
	private double xFactor = 1.0;
	private String xLabel = "X";
	private String yLabel = "Y";

	/**
	 * The placeholder entries added by the constructor are cleared, together with both tables,
	 * when the first file parses successfully.
	 */
	private boolean firstLoad = true;

	private JFileChooser fileChooser = new JFileChooser();
	/**
	 * "." means no directory has been picked yet. Once it changes, each Open or Export makes a new
	 * chooser starting there.
	 */
	private String lastDirectory = ".";

	// 0 for JFreeChart eye plot, 1 for PtPlot, 2 for MjoGraph
	private int plotterType = 2;

	/**
	 * Appears in figure titles and goes up after each plot that had data.
	 */
	private int figureCount = 1;

	public JHspiceView() {
		// On Mac OS X plotterType keeps its default of 2 (MjoGraph).
		if (!macOs)
			plotterType = 0;
		setSize(500, 400);
		setLayout(new BorderLayout());
		// The window's close button does nothing; the program ends only through the Exit menu
		// item.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		// build menus
		JMenuBar JMB = new JMenuBar();

		// File menu
		JMenu mnuFile = new JMenu("File");
		openItem = new JMenuItem("Open");
		openItem.addActionListener(this);
		mnuFile.add(openItem);

		exportItem = new JMenuItem("Export Data");
		exportItem.addActionListener(this);
		mnuFile.add(exportItem);

		mnuFile.addSeparator();

		exitItem = new JMenuItem("Exit");
		exitItem.addActionListener(this);
		mnuFile.add(exitItem);
		JMB.add(mnuFile);

		// Configure menu
		JMenu mnuConf = new JMenu("Configure");

		xFactorItem = new JMenuItem("X Factor");
		xFactorItem.addActionListener(this);
		mnuConf.add(xFactorItem);

		plotterItem = new JMenuItem("Plotting Package");
		plotterItem.addActionListener(this);
		mnuConf.add(plotterItem);

		JMB.add(mnuConf);

		// Help
		JMenu mnuHelp = new JMenu("Help");
		aboutItem = new JMenuItem("About");
		aboutItem.addActionListener(this);
		mnuHelp.add(aboutItem);
		JMB.add(mnuHelp);

		setJMenuBar(JMB);

		// Center panel
		JPanel panelM = new JPanel();
		// Four columns, left to right: modules, variables, filters and plot components.
		panelM.setLayout(new GridLayout(1, 4));

		JPanel panelD = new JPanel();
		panelD.setLayout(new BorderLayout());

		JPanel panelV = new JPanel();
		panelV.setLayout(new BorderLayout());

		JPanel panelF = new JPanel();
		panelF.setLayout(new BorderLayout());

		JPanel panelC = new JPanel();
		panelC.setLayout(new BorderLayout());

		dataModel = new DefaultListModel();
		// Placeholder entries have no dataTable entry, so selecting them changes nothing. With
		// seriesTable empty, Plot all shows the illustration message.
		dataModel.addElement("Module1");
		dataList = new JList(dataModel);
		dataList.addListSelectionListener(this);
		JScrollPane spData = new JScrollPane(dataList);
		panelD.add(spData, "Center");

		variableModel = new DefaultListModel();
		variableModel.addElement("HERTZ");
		variableModel.addElement("signal_1");
		variableModel.addElement("signal_2");
		variableModel.addElement("signal_3");
		variableList = new JList(variableModel);
		variableList.addListSelectionListener(this);
		JScrollPane spVariable = new JScrollPane(variableList);
		panelV.add(spVariable, "Center");

		filterModel = new DefaultListModel();
		filterModel.addElement("(no change)");
		filterModel.addElement("Real");
		filterModel.addElement("Imag");
		filterModel.addElement("dB");
		filterModel.addElement("Magnitude");
		filterModel.addElement("Phase");
		filterList = new JList(filterModel);
		filterList.addListSelectionListener(this);
		// Index 3 is "dB". showSelectedData and addToPlot reset it to index 0, "(no change)", for
		// data without complex variables.
		filterList.setSelectedIndex(3);
		JScrollPane spFilter = new JScrollPane(filterList);
		panelF.add(spFilter, "Center");

		componentModel = new DefaultListModel();
		componentModel.addElement("dB(Module1..signal_1)");
		componentModel.addElement("dB(Module2..signal_3)");
		componentList = new JList(componentModel);
		componentList.addListSelectionListener(this);
		JScrollPane spComponent = new JScrollPane(componentList);
		panelC.add(spComponent, "Center");

		// dataset buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(3, 1));

		renameButton = new JButton("Rename");
		renameButton.addActionListener(this);
		buttonPanel.add(renameButton);

		deleteAllDataButton = new JButton("Delete All");
		deleteAllDataButton.addActionListener(this);
		buttonPanel.add(deleteAllDataButton);

		deleteDataButton = new JButton("Delete");
		deleteDataButton.addActionListener(this);
		buttonPanel.add(deleteDataButton);
		panelD.add(buttonPanel, "South");

		// variable buttons
		JPanel otherPanel = new JPanel();
		otherPanel.setLayout(new GridLayout(3, 1));

		scaleButton = new JButton("Scale");
		scaleButton.addActionListener(this);
		// Scale and Shift stay hidden; their handlers only refresh the variable list.
		scaleButton.setVisible(false);
		otherPanel.add(scaleButton);

		shiftButton = new JButton("Shift");
		shiftButton.addActionListener(this);
		shiftButton.setVisible(false);
		otherPanel.add(shiftButton);
		otherPanel.add(new JLabel("  "));
		panelV.add(otherPanel, "South");

		// filter buttons
		JPanel otherPanelF = new JPanel();
		otherPanelF.setLayout(new GridLayout(3, 1));

		JButton addButton = new JButton("Add to plot");
		// This button goes to a ViewActionListener built on this frame rather than to
		// actionPerformed below.
		addButton.addActionListener(new ViewActionListener(this));
		otherPanelF.add(addButton);

		// The invisible spares fill the three-row grid so this column lines up with the others.
		JButton spare = new JButton("  ");
		spare.setVisible(false);
		otherPanelF.add(spare);
		JButton spare2 = new JButton("  ");
		spare2.setVisible(false);
		otherPanelF.add(spare2);
		panelF.add(otherPanelF, "South");

		// component buttons
		JPanel buttonPanel2 = new JPanel();
		buttonPanel2.setLayout(new GridLayout(3, 1));

		deleteComponentButton = new JButton("Delete");
		deleteComponentButton.addActionListener(this);
		buttonPanel2.add(deleteComponentButton);

		deleteAllComponentsButton = new JButton("Delete All");
		deleteAllComponentsButton.addActionListener(this);
		buttonPanel2.add(deleteAllComponentsButton);

		plotAllButton = new JButton("Plot all");
		plotAllButton.addActionListener(this);
		buttonPanel2.add(plotAllButton);
		panelC.add(buttonPanel2, "South");

		// add them together
		panelM.add(panelD);
		panelM.add(panelV);
		panelM.add(panelF);
		panelM.add(panelC);

		panelD.setBorder(new TitledBorder("Data Module"));
		panelV.setBorder(new TitledBorder("Variables"));
		panelF.setBorder(new TitledBorder("Value Filter"));
		panelC.setBorder(new TitledBorder("Plot Components"));

		getContentPane().add(panelM, "Center");

		pack();

		// The return value is ignored; the method acts only through the static fields and
		// demoRestricted.
		loadLicense();

		// icon file is read from the current directory
		Image image = Toolkit.getDefaultToolkit()
				.getImage("hsv.jpg");
		setIconImage(image);
		setTitle("HSPICE Viewer");
	}

	/**
	 * A standard callback for Java event handling.
	 * 
	 * @param e
	 *            ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// Each branch is chosen by the identity of the component that fired the event.
		Object src = e.getSource();
		if (src == openItem) {
			System.out.print("Menu File::Open ... ");
			if (!lastDirectory.equals(".")) {
				fileChooser = new JFileChooser(lastDirectory);
			}
			// Files are parsed in selection order, and each one goes through the steps below.
			fileChooser.setMultiSelectionEnabled(true);
			int returnVal = fileChooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File[] files = fileChooser.getSelectedFiles();
				/**
				 * read each file into RAM
				 */
				for (int i = 0; i < files.length; i++) {
					if (i == 0) {
						// The folder of the first selected file becomes the starting folder of the
						// next dialog.
						lastDirectory = files[i].getParent();
					}
					String dataName = files[i].getPath();
					// If a file fails to parse, the whole loop returns, so that file and every
					// later one stay unloaded.
					HSimData hspiceData = new HSimData(dataName);

					if (hspiceData.isReady()) {
						System.out.println(dataName
								+ " parsed successfully.");
					} else {
						System.out.println(dataName
								+ " has problems during parsing.");
						return;
					}

					String name = StringUtil.getFileName(dataName);
					String type = StringUtil.getExtension(dataName);
					// The extension sets the x scale, and the last loaded file wins. For example a
					// "tr0" file gives 1E-9, so a time of 2.5E-9 is stored as 2.5 and labelled
					// "ns".
					if (type.startsWith("tr"))
						xFactor = 1E-9;
					if (type.startsWith("ac"))
						xFactor = 1E6;

					// Runs only once, on the first file that parses.
					if (firstLoad) {
						dataModel.removeAllElements();
						variableModel.removeAllElements();
						componentModel.removeAllElements();

						dataTable = new Hashtable();
						seriesTable = new Hashtable();
						firstLoad = false;
					}

					// A name that is already listed asks for a new name. Keeping the same name
					// replaces that module's data, and Cancel skips this file and every remaining
					// one.
					int index = dataModel.indexOf(name);

					if (index >= 0) {
						String input = (String) JOptionPane
								.showInputDialog(
										this,
										"This will update the existing data named "
												+ name
												+ "\n Enter a differnt name to form new data",
										"Dialog for data name",
										JOptionPane.PLAIN_MESSAGE, null,
										null, name);

						if (input == null) {
							return;
						} else {
							// A name that is already listed is reused as it is, and put replaces
							// its data; only an unlisted name adds a row.
							int idx = dataModel.indexOf(input.trim());
							if (idx < 0) {
								dataModel.addElement(input);
							}
							dataTable.put(input, hspiceData);
						}

					} else {
						// a new module
						dataModel.addElement(name);
						dataTable.put(name, hspiceData);
					}

				}
			} // if good return value
			else {
				System.out.println("Canceled.");
			}
		} else if (src == exportItem) {
			// Export is refused whenever loadLicense left the restriction on.
			if (demoRestricted) {
				JOptionPane.showMessageDialog(this,
						"This feature is disabled in the DEMO version!");
				return;
			}

			// sequence
			System.out.print("Menu File::Save ... ");
			// Both a module and a variable must be selected. Only the single selected variable is
			// passed to exportData.
			int index = dataList.getSelectedIndex();
			if (index < 0) {
				System.out.println("No data module is selected for saving!");
				return;
			}
			index = variableList.getSelectedIndex();
			if (index < 0) {
				System.out.println("No parameter is selected for saving!");
				return;
			}
			String var = (String) variableList.getSelectedValue();

			if (!lastDirectory.equals(".")) {
				fileChooser = new JFileChooser(lastDirectory);
			}

			int returnVal = fileChooser.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				String dataName = file.getPath();
				lastDirectory = file.getParent();

				String name = (String) dataList.getSelectedValue();
				HSimData data = (HSimData) dataTable.get(name);
				data.exportData(dataName, var);
			}

			// Printed whether the save dialog was approved or cancelled.
			System.out.println("Done.");

		} else if (src == exitItem) {
			System.out.println("Menu File::Exit");
			// ask for confirmation!
			Object[] options = { "Yes", "No" };
			int n = JOptionPane.showOptionDialog(this, "Exit the program?",
					"Confirm exiting", JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
			// Only the Yes button ends the program; No or closing the dialog leaves it running.
			if (n == JOptionPane.YES_OPTION) {
				setVisible(false);
				dispose();
				System.exit(1);
			}
		} else if (src == xFactorItem) {
			// nice input box
			String input = (String) JOptionPane.showInputDialog(
					this,
					"Specify a new name",
					"Dialog for new name",
					JOptionPane.PLAIN_MESSAGE,
					null,
					null,
					String.valueOf(xFactor));
			// Cancel keeps the old factor, and input that does not parse prints a message and
			// leaves xFactor unchanged.
			if (input == null)
				return;
			// make sure it's a double
			try {
				xFactor = Double.valueOf(input);
				System.out.println("x factor is set to " + xFactor);
			} catch (Exception ex) {
				System.out.println("x factor is not a number");
			}
		}

		else if (src == plotterItem) {
			System.out.println("Choosing a plotter package");
			String input = null;
			// Mac OS X offers three packages, other systems two. The preselected option reflects
			// the current plotterType.
			if (macOs) {
				Object[] options = { "MjoGraph", "JFreeChart", "PtPlot" };
				Object def = null;
				if (plotterType == 2)
					def = options[0];
				else if (plotterType == 0)
					def = options[1];
				else
					def = options[2];

				input = (String) JOptionPane.showInputDialog(
						this,
						"Choosing Plotting Package",
						"MjoGraph, JFreeChart or PtPlot",
						JOptionPane.PLAIN_MESSAGE,
						null,
						options,
						def);
			} else {
				Object[] options = { "JFreeChart", "PtPlot" };
				Object def = null;
				if (plotterType == 0)
					def = options[0];
				else
					def = options[1];

				input = (String) JOptionPane.showInputDialog(
						this,
						"Choosing Plotting Package",
						"MjoGraph, JFreeChart or PtPlot",
						JOptionPane.PLAIN_MESSAGE,
						null,
						options,
						def);
			}

			// "MjoGraph" gives 2, "JFreeChart" gives 0, and any other choice, which is PtPlot,
			// gives 1.
			if (input != null && input.length() > 0) {
				if (input.equals("MjoGraph")) {
					plotterType = 2;
					return;
				}

				if (input.equals("JFreeChart")) {
					plotterType = 0;
					return;
				}

				plotterType = 1;
			} else // canceled
			{
				return;
			}
		} else if (src == aboutItem) {
			// Shows expectedMajorVersion, not the majorVersion read by loadLicense, followed by
			// the license fields and the local host facts in a read-only scrolling text area.
			String internetMsg = appTitle + " " + expectedMajorVersion + "."
					+ minorVersion + "\n";
			internetMsg += "released by " + publisher + " on " + releaseDate
					+ "\n";

			internetMsg += "to " + targetUserName + " as " + userType + "\n";
			internetMsg += "Current user name: " + currentUserName + "\n";
			internetMsg += "license start date: " + licenseStartDate + "\n";
			internetMsg += "expiration date: " + expirationDate + "\n";
			internetMsg += "User affiliation: " + affiliation + "\n";
			internetMsg += "E-mail: " + email + "\n";
			internetMsg += "license target IP starting with: " + targetIpPrefix
					+ "\n";
			internetMsg += "my IP: ";
			// Only the first resolved address is shown.
			internetMsg += myIpAddresses[0];
			internetMsg += "\n";
			internetMsg += "license target host name: " + targetHostName
					+ ", my host name: " + myHostName + "\n";
			internetMsg += "license target MAC: " + targetMac + ", my MAC: "
					+ myMac + "\n";

			JTextArea myTextArea = new JTextArea(internetMsg);
			myTextArea.setEditable(false);
			JOptionPane.showMessageDialog(this, new JScrollPane(myTextArea),
					"Usage Information", JOptionPane.INFORMATION_MESSAGE);

		} else if (src == renameButton) {
			// Nothing happens without a selected module.
			int index = dataList.getSelectedIndex();
			if (index < 0) {
				return;
			}
			String name = (String) dataModel.getElementAt(index);

			// deal with hspice
			if (index >= 0 && dataTable.containsKey(name)) {
				// nice input box
				String input = (String) JOptionPane.showInputDialog(
						this,
						"Specify a new name",
						"Dialog for new name",
						JOptionPane.PLAIN_MESSAGE,
						null,
						null,
						name);
				if (input == null)
					return;
				// The list row is replaced in place and the data object moves to the new key.
				// Series already built keep the old module name in their names.
				dataModel.setElementAt(input, index);
				Object obj = dataTable.get(name);
				dataTable.remove(name);
				dataTable.put(input, obj);
				System.out
						.println("Data Item " + name + " renamed to " + input);
			}

		} else if (src == deleteAllDataButton) {
			deleteAllData();
		} else if (src == deleteDataButton) {
			int index = dataList.getSelectedIndex();

			if (index < 0) {
				return;
			}

			int n = JOptionPane.showConfirmDialog(this,
					"Are you sure to delete this data item?", "Confirmation",
					JOptionPane.YES_NO_OPTION);

			// Only an explicit No cancels; closing the dialog goes on to delete.
			if (n == JOptionPane.NO_OPTION)
				return;

			Object obj = dataList.getSelectedValue();
			if (obj != null) {
				// Series already built from this module stay in the component list and can still
				// be plotted.
				dataModel.removeElementAt(index);
				if (dataTable.containsKey((String) obj))
					dataTable.remove((String) obj);
			}
		} else if (src == scaleButton) {
			String name = (String) dataList.getSelectedValue();
			if (name != null) // hspice
			{
				HSimData data = (HSimData) dataTable.get(name);
				if (data == null)
					return;

				// Both buttons only refresh the variable list for the selected module.
				showSelectedData();
			}
		} else if (src == shiftButton) {
			String name = (String) dataList.getSelectedValue();
			if (name != null) {
				HSimData data = (HSimData) dataTable.get(name);
				if (data == null)
					return;

				showSelectedData();
			}
		} else if (src == deleteComponentButton) {
			String name = (String) componentList.getSelectedValue();
			// Removing from both the list and the table keeps them in step, so plotCurves finds
			// every listed name.
			if (name != null && seriesTable.containsKey(name)) {
				componentModel.removeElement(name);
				seriesTable.remove(name);
			}
		} else if (src == deleteAllComponentsButton) {
			if (componentList.countComponents() > 0) {
				componentModel.removeAllElements();
				seriesTable = new Hashtable();
			}
		} else if (src == plotAllButton) {
			plotCurves();
		}
	}

	/**
	 * Event handler for list box selections, in charge of refreshing every list
	 * box when data module or variable is selected.
	 * 
	 * @param ev
	 *            ListSelectionEvent
	 */
	public void valueChanged(ListSelectionEvent ev) {
		Object obj = ev.getSource();
		// Intermediate events during a drag are skipped, so only the final selection is handled.
		if (ev.getValueIsAdjusting())
			return;

		if (obj == dataList) {
			// Only a module selection acts. Selecting a variable builds nothing; series are made
			// in addToPlot.
			showSelectedData();
		} else if (obj == variableList) {
		} else if (obj == filterList) {
			System.out.println("listVF selected.");
		} else if (obj == componentList) {
			System.out.println("listComp selected.");
		}

	}

	/**
	 * Checks the license is valid or not.
	 * 
	 * @return true if the license is valid
	 */
	private boolean loadLicense() {
		boolean good = false;
		try {

			// The object comes from b.a(), and each idp.a call with a field name string is stored
			// in the matching static field.
			b idp = b.a();
			toolName = idp.a("ToolName");

			majorVersion = idp.a("MajorVersion");
			String targetOSs = idp.a("TargetOS");

			userType = idp.a("UserType");
			targetUserName = idp.a("TargetUserName");
			// The JVM's user.name, compared only in the PROMOTER branch.
			currentUserName = System.getProperty("user.name");

			affiliation = idp.a("Affiliation");
			email = idp.a("Email");

			targetIpPrefix = idp.a("TargetIP");
			targetHostName = idp.a("TargetHostName");
			targetMac = idp.a("TargetMAC");

			licenseStartDate = idp.a("StartDate");
			expirationDate = idp.a("Expiration");

			// Compared as a token of a list in REGULAR, ignoring case, and by exact equality in
			// PROMOTER.
			myMac = MacAddress.getMacAddress();

			// using java.net.InetAddress to obtain the IP addresses on the
			// internet
			try {
				// Get current hostname
				InetAddress addr = InetAddress.getLocalHost();
				// The local host name is looked up, then every address registered for that name is
				// resolved.
				myHostName = addr.getHostName();

				InetAddress[] addresses = InetAddress.getAllByName(myHostName);
				myIpAddresses = new String[addresses.length];
				// Get IP Address
				byte[] ipAddr = addr.getAddress();

				for (int i = 0; i < addresses.length; i++) {
					byte[] tmp = addresses[i].getAddress();
					String s = "";
					// Convert to dot representation
					for (int c = 0; c < tmp.length; c++) {
						if (c > 0) {
							s += ".";
						}
						// The mask turns a signed byte into 0 to 255, so byte -64 prints as 192.
						// Each address byte is joined with dots, whatever the address length.
						s += tmp[c] & 0xFF;
					}
					myIpAddresses[i] = s;
				}

			} catch (UnknownHostException e) {
				// Caught here so the license checks below still run; myIpAddresses may then still
				// be null.
				System.out.println("Problem: " + e.toString());
			}

			// good comes from idp.b(). It is the return value and takes part only in the REGULAR
			// check.
			good = idp.b();

			System.out.println("License expiration date: " + expirationDate);
			System.out.println("Days left: " + idp.c());

			// A user type that matches no branch leaves demoRestricted unchanged.
			if (userType.equals("DEMO")) {
				// must ensure not expired for restricted DEMO mode
				if (idp.c() <= 0) {
					demoRestricted = true;
				} else {
					// enjoy full DEMO mode
					demoRestricted = false;
				}
			} else if (userType.equals("REGULAR")) {
				// REGULAR needs all four: tool name equal to appTitle, the expected major version,
				// this MAC among the listed targets, and good.
				if (toolName.equals(appTitle)
						&& majorVersion.equals(expectedMajorVersion)
						&& containsToken(targetMac, myMac) && good) {
					demoRestricted = false;
				} else {
					demoRestricted = true;
				}
			} else if (userType.equals("PROMOTER")) {
				// PROMOTER needs an exact user name and an exact, case-sensitive MAC match.
				if (targetUserName.equals(currentUserName)
						&& targetMac.equals(myMac)) {
					demoRestricted = false;
				} else {
					demoRestricted = true;
				}
			} else if (userType.equals("ACADEMIC")) {
				demoRestricted = false;

				StringTokenizer stIp2 = new StringTokenizer(myIpAddresses[0],
						".");
				StringTokenizer stTIp = new StringTokenizer(targetIpPrefix, ".");

				for (int i = 0; i < 4; i++) {
					String str2 = stIp2.nextToken();
					String strT = stTIp.nextToken();
					if (!strT.equals("*")) // not automatic pass
					{
						if (!str2.equals(strT)) {
							demoRestricted = true;
							break;
						}
					}
				}

			} else if (userType.equals("DEVELOPER")) {
				// DEVELOPER is never restricted.
				demoRestricted = false;
			}

		} catch (Exception ex) {
			// Any exception leaves the fields as far as they were filled; good stays false unless
			// idp.b() had already run.
			System.out.println("Error: " + ex.toString());
		}

		return good;
	}

	/**
	 * Helper method for finding whether a token is in a space separated list of
	 * tokens.
	 * 
	 * @param listOfMacs
	 *            list of MAC addresses.
	 * @param myMac
	 *            my MAC id.
	 * @return true if the list contains my MAC id.
	 */
	private static boolean containsToken(String listOfMacs, String myMac) {
		boolean found = false;
		// Splits on whitespace, the default delimiters, and matches ignoring case: "AA-BB cc-dd"
		// contains "CC-DD". An empty list gives false.
		StringTokenizer st = new StringTokenizer(listOfMacs);
		while (st.hasMoreTokens()) {
			if (st.nextToken().equalsIgnoreCase(myMac)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Helper method for setting variable list and filter list box contents.
	 */
	private void showSelectedData() {
		// Does nothing for null or placeholder names.
		String name = (String) dataList.getSelectedValue();
		System.out.println("Data Item " + name + " selected.");

		// deal with hspice
		if (name != null && dataTable.containsKey(name)) {
			HSimData data = (HSimData) dataTable.get(name);
			// Every variable name is listed, the first one included, which addToPlot uses as the x
			// variable.
			variableModel.removeAllElements();
			String[] variableNames = data.getVarNames();

			for (int i = 0; i < variableNames.length; i++) {
				variableModel.addElement(variableNames[i]);
			}

			// Real-only data forces "(no change)". Complex data keeps the user's filter.
			if (!data.hasComplexVars()) {
				// select none from filter
				filterList.setSelectedIndex(0);
			}
		}

	}

	private void deleteAllData() {
		int n = JOptionPane.showConfirmDialog(this,
				"Are you sure to delete all data items?", "Confirmation",
				JOptionPane.YES_NO_OPTION);

		// Only an explicit No cancels.
		if (n == JOptionPane.NO_OPTION)
			return;

		ListModel lm = dataList.getModel();
		int size = lm.getSize();
		// Each listed name is dropped from dataTable before the list is cleared. Built series
		// stay. firstLoad is not reset, so the placeholders do not return.
		for (int i = 0; i < size; i++) {
			String name = (String) lm.getElementAt(i);

			// deal with hspice
			if (dataTable.containsKey(name)) {
				dataTable.remove(name);
			}
		}

		dataModel.removeAllElements();
	}

	/**
	 * Sends selected data series to the destination plotting package.
	 * 
	 */
	final void addToPlot() {
		// Without a loaded module and a selected variable this method does nothing.
		String name = (String) dataList.getSelectedValue();
		String variable = "";
		MjoXYSeries2 series = null;
		if (name != null && dataTable.containsKey(name)) {
			variable = (String) variableList.getSelectedValue();

			if (variable == null) // wrong type selected
				return;

			HSimData data = (HSimData) dataTable.get(name);

			System.out.println("HSimData fetched, isReady? " + data.isReady());

			String[] varNames = data.getVarNames();

			// setting up the independent axis label
			String independentVar = varNames[0];
			String prefix = "";
			// The prefix is chosen by matching xFactor to a power of 1000; any other factor gives
			// no prefix. For example 1E6 gives "M", so the label reads "Frequency (MHz)".
			if (Math.abs(xFactor - 1.E-3) < 1.E-16)
				prefix = "m";
			else if (Math.abs(xFactor - 1.E-6) < 1.E-16)
				prefix = "u";
			else if (Math.abs(xFactor - 1.E-9) < 1.E-16)
				prefix = "n";
			else if (Math.abs(xFactor - 1.E-12) < 1.E-16)
				prefix = "p";
			else if (Math.abs(xFactor - 1.E-15) < 1.E-16)
				prefix = "f";
			else if (Math.abs(xFactor - 1.E+3) < 1.E-16)
				prefix = "k";
			else if (Math.abs(xFactor - 1.E+6) < 1.E-16)
				prefix = "M";
			else if (Math.abs(xFactor - 1.E+9) < 1.E-16)
				prefix = "G";

			if (independentVar.equalsIgnoreCase("HERTZ"))
				xLabel = "Frequency" + " (" + prefix + "Hz)";
			else
				xLabel = "Time" + " (" + prefix + "s)";

			// Every selected variable is processed in list order.
			int[] selectedIndices = variableList.getSelectedIndices();

			String selectedFilter = "(no change)";
			// The filter is read only for complex data.
			if (data.hasComplexVars()) {
				selectedFilter = (String) filterList.getSelectedValue();
			} else {
				// select none from filter
				filterList.setSelectedIndex(0);
			}

			for (int i = 0; i < selectedIndices.length; i++) {
				int index = selectedIndices[i];
				String member = (String) variableModel.getElementAt(index);

				// Module "amp", member "v(out)" and filter "dB" give "dB(amp..v(out))". That
				// string is the series name and the component list entry.
				String key_name = name + ".." + member;
				if (!selectedFilter.equals("(no change)")) {
					key_name = selectedFilter + "(" + key_name + ")";
				}

				String seriesName = key_name;
				String filterName = selectedFilter;

				String var = member;
				// The y label keeps the text before the first "(": "v(out)" with dB gives "dB(v)".
				// The field is shared, so the last variable processed labels the whole plot.
				int k = var.indexOf("(");
				if (k < 0) {
					if (!filterName.equals("(no change)"))
						yLabel = filterName + "(" + var + ")";
					else
						yLabel = var;
				} else {
					if (!filterName.equals("(no change)"))
						yLabel = filterName + "(" + member.substring(0, k) + ")";
					else
						yLabel = member.substring(0, k);
				}

				// deal with hspice
				System.out.println("Adding " + key_name);
				// For complex data "(no change)" ends the method, and no later variable is added.
				filterName = (String) filterList.getSelectedValue();
				if (data.hasComplexVars()) {
					if (filterName.equals("(no change)")) {
						System.out
								.println("Need to select a filter name applicable to complex value.");
						return;
					}
					// Both counts zero means a single page, index 0; otherwise the user picks
					// sweep steps.
					int stepVar = data.getSweepNameCount();
					int nSteps = data.getSweepSampleCount();

					if (stepVar == 0 && nSteps == 0) {
						float freq[] = data.getPageValues(0);
						float complex[] = data.getConvertedData(member,
								0,
								filterName);

						series = new MjoXYSeries2(seriesName);
						for (int ii = 0; ii < freq.length; ii++) {
							// x is divided by xFactor; y is the filtered value for that point.
							series.add(freq[ii] / xFactor, complex[ii]);
						}
						// A name is listed only once. Adding it again replaces the stored series
						// but keeps one row.
						if (!seriesTable.containsKey(seriesName)) // once in the list
							componentModel.addElement(seriesName);
						seriesTable.put(seriesName, series);

					} else {
						String vName = data.getSweepName();
						float[] vValues = data.getSweepValues();

						// Preselects every step, for example "0,1,2" when nSteps is 3.
						String defaultStr = "";
						for (int k1 = 0; k1 < nSteps; k1++) {
							defaultStr += String.valueOf(k1);
							if (k1 < nSteps - 1) {
								defaultStr += ",";
							}
						}

						String input = (String) JOptionPane
								.showInputDialog(
										this,
										"Provide a comma separated list of\n"
												+ "indices from 0 to"
												+ (nSteps - 1),
										"Choosing indices for display",
										JOptionPane.PLAIN_MESSAGE,
										null,
										null,
										defaultStr);
						if (input == null) // canceled
							return;

						StringTokenizer st = new StringTokenizer(input, ",");
						System.out.print("selecting ");
						while (st.hasMoreTokens()) {
							int sel = Integer.valueOf(st.nextToken());
							// Indices outside 0 to nSteps-1 are skipped without a message.
							if (sel < nSteps && sel >= 0) {
								System.out.print(sel + " ");
							} else {
								continue;
							}
							float freq[] = data.getPageValues(sel);
							float complex[] = data.getConvertedData(member,
									sel,
									filterName);
							// Each step gets its own name, such as "dB(amp..v(out))_1(temp=25.0)",
							// so every step becomes a separate component.
							seriesName = key_name + "_" + sel + "(" + vName
									+ "=" + vValues[sel] + ")";
							series = new MjoXYSeries2(seriesName);
							for (int ii = 0; ii < freq.length; ii++) {
								series.add(freq[ii] / xFactor, complex[ii]);
							}
							if (!seriesTable.containsKey(seriesName)) // once in the list
								componentModel.addElement(seriesName);
							seriesTable.put(seriesName, series);
						}

						System.out.println();

					}
				} else {
					// Real-valued data follows the same single-page or per-step path, reading raw
					// values through getDataSequence.
					int stepVar = data.getSweepNameCount();
					int nSteps = data.getSweepSampleCount();

					if (stepVar == 0 && nSteps == 0) {
						float pageArray[] = data.getPageValues(0);

						float data1[] = data.getDataSequence(member,
								0,
								false);

						series = new MjoXYSeries2(seriesName);
						for (int ii = 0; ii < pageArray.length; ii++) {
							series.add(pageArray[ii] / xFactor, data1[ii]);
						}
						// A name is listed only once, as in the complex branch.
						if (!seriesTable.containsKey(seriesName)) // once in the list
							componentModel.addElement(seriesName);
						seriesTable.put(seriesName, series);

					} else {
						String vName = data.getSweepName();
						float[] vValues = data.getSweepValues();

						String defaultStr = "";
						for (int k1 = 0; k1 < nSteps; k1++) {
							defaultStr += String.valueOf(k1);
							if (k1 < nSteps - 1) {
								defaultStr += ",";
							}
						}

						String input = (String) JOptionPane
								.showInputDialog(
										this,
										"Provide a comma separated list of\n"
												+ "indices from 0 to"
												+ (nSteps - 1),
										"Choosing indices for display",
										JOptionPane.PLAIN_MESSAGE,
										null,
										null,
										defaultStr);
						if (input == null) // canceled
							return;

						StringTokenizer st = new StringTokenizer(input, ",");
						System.out.print("selecting ");
						while (st.hasMoreTokens()) {
							int sel = Integer.valueOf(st.nextToken());
							if (sel < nSteps && sel >= 0) {
								System.out.print(sel + " ");
							} else {
								continue;
							}
							float pageArray[] = data.getPageValues(sel);
							float data1[] = data.getDataSequence(member,
									sel,
									false);
							seriesName = key_name + "_" + sel + "(" + vName
									+ "=" + vValues[sel] + ")";
							series = new MjoXYSeries2(seriesName);
							for (int ii = 0; ii < pageArray.length; ii++) {
								series.add(pageArray[ii] / xFactor, data1[ii]);
							}
							// Same once-only listing as above.
							if (!seriesTable.containsKey(seriesName)) // once in the list
								componentModel.addElement(seriesName);
							seriesTable.put(seriesName, series);
						}

						System.out.println();

					}
				}

			}
		}

	}

	/**
	 * Plots the content in the whole component list to an appropriate
	 * destination plotting package.
	 * 
	 */
	private void plotCurves() {
		System.out.println("Plotting");
		// deal with hspice
		int size = seriesTable.size();

		if (seriesTable != null && size != 0) {
			// A restricted run may plot only one series.
			if (demoRestricted && size > 1) {
				JOptionPane
						.showMessageDialog(
								this,
								"This is a DEMO version.\nOnly one curve can be plotted at a time.\nPlease reduce the number of curves and try again.");
				return;
			}

			// The array is filled in component list order, so curves appear in list order. A
			// listed name with no table entry leaves its slot null.
			MjoXYSeries2[] series = new MjoXYSeries2[size];

			int ii = 0;
			for (int i = 0; i < componentModel.getSize(); i++) {
				String name = (String) componentModel.getElementAt(i);
				if (seriesTable.containsKey(name))
					series[ii] = (MjoXYSeries2) seriesTable.get(name);
				else
					System.out.println("Data for " + name + " not found.");
				ii++;
			}

			// MjoGraph figures dispose on close, so closing one does not affect the main window.
			if (plotterType == 2) {
				MjoGraph frame = MjoGraph
						.launchNewFrame("Figure "
								+ figureCount,
								xLabel,
								yLabel,
								series);
				frame.pack();
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.setVisible(true);
			} else if (plotterType == 0) {
				// use JFreeChart for the plot
				// switch to EyePlotFrame
				EyePlotFrame.setPlotTitle("Figure " + figureCount);
				EyePlotFrame.setXLabel(xLabel);
				EyePlotFrame.setYLabel(yLabel);
				EyePlotFrame frame = new EyePlotFrame((XYSeries[]) (Object) series);
				// The JFreeChart frame also receives the x factor.
				frame.setXScale(xFactor);

				frame.setVisible(true);

			} else if (plotterType == 1) {
				PtPlotFrame.setDefaultTitle("Figure " + figureCount);
				PtPlotFrame.setDefaultXLabel(xLabel);
				PtPlotFrame.setDefaultYLabel(yLabel);
				PtPlotFrame.enableEyeMode(true);
				PtPlotFrame frame = new PtPlotFrame((XYSeries[]) (Object) series);
				frame.setVisible(true);
			}

			// Counts up whichever package drew the figure.
			figureCount++;
		} else {
			// Shown whenever seriesTable is empty, including at start-up.
			JOptionPane
					.showMessageDialog(
							this,
							"No real data to plot.\nInfo here is for illustration only.\nPlease load some data from file.");
		}
	}

	/**
	 * Builds the window, which checks the license in its constructor, then shows it.
	 */
	public static void main(String[] args) {
		(new JHspiceView()).setVisible(true);
	}
}
