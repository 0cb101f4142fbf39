/*
 * Runs the main methods of UserMonitor, VarPar and VarParRegistry through RunMain, with the
 * temporary folder's root, and checks the output text each returns. A last test round-trips a
 * freshly generated DSA public key through DsaKeys.
 */
package com.zaldavio.util;

import static org.junit.Assert.*;

import com.normenix.util.keys.DsaKeys;
import com.zaldavio.RunMain;
import java.io.File;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilMainsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test public void userMonitorKeepsItsUserListInTheTempFolder() throws Exception {
		// The folder's name is a drive-style path; UserMonitor's list file ".myapp" is expected
		// inside it.
		File folder = tmp.newFolder("S:\\temp");
		String out = RunMain.run(tmp.getRoot(), UserMonitor.class);
		// Duplicate names stay in the list, each numbered from 1.
		assertTrue(out, out.contains("++ Currently, there are 4 users:\n\t1: Henry\n\t2: Henry\n\t3: Barry\n\t4: Mary"));
		assertTrue(out, out.contains("*** Deleting Mary once\n++ Application monitor for myapp\n++ Currently, there are 1 users:\n\t1: Barry"));
		File list = new File(folder, ".myapp");
		assertTrue(list.exists());
		// The list file must exist but be empty once the run ends.
		assertEquals(0, list.length());
	}

	@Test public void varParMainFormatsExpressions() throws Exception {
		String out = RunMain.run(tmp.getRoot(), VarPar.class);
		assertTrue(out, out.contains("vpa1: 2.0mil+c"));
		assertTrue(out, out.contains("vp4: 1.4142135623730951"));
		assertTrue(out, out.contains("vp8: asin(d)~0.5235987755982989"));
	}

	@Test public void varParRegistryMainResolvesNames() throws Exception {
		String out = RunMain.run(tmp.getRoot(), VarParRegistry.class);
		assertTrue(out, out.contains("\"d2\" has now been registered."));
		assertTrue(out, out.contains("c1*(d1+d2)=>c1*(d1+d2)"));
		// endsWith makes this the final line of output.
		assertTrue(out, out.endsWith("Currently, there's no unregistered names.\n"));
	}

	@Test public void decodesAnEncodedDsaPublicKey() throws Exception {
		PublicKey key = KeyPairGenerator.getInstance("DSA").generateKeyPair().getPublic();
		// Decoding the encoded bytes must rebuild a key equal to the original.
		assertEquals(key, DsaKeys.decodePublicKey(key.getEncoded()));
	}
}
