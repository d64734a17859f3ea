package VelnoRo;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes the shipped smgpc.ini, with the given "Key=value" changes, into the tests' working
 * directory.
 */
class TestIni {

	static void write(String file, String... changes) throws IOException {
		// The shipped file is read from the directory in the basedir system property, which must
		// be set.
		String ini = Files.readString(Path.of(System.getProperty("basedir"), "smgpc.ini"));
		for (String change : changes)
			ini = ini.replaceAll("(?m)^" + change.substring(0, change.indexOf('=') + 1) + ".*$", change);
		Files.writeString(Path.of(file), ini);
	}

	/** Writes smgpc.ini and loads it through InitSMGPAPI. */
	static void init(String... changes) throws IOException {
		write("smgpc.ini", changes);
		assertEquals(0, new UserInterface().InitSMGPAPI(new ErrorCode()));
	}
}
