/*
 * Checks that InitSMGPAPI accepts the shipped smgpc.ini and returns 1, with a message in
 * ErrorCode, for a missing file or a bad setting. Also checks that WriteSysLog writes to
 * smgwapi.log only messages whose level does not exceed LogLevel, and none while paused.
 */
package VelnoRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class GlobalVarTest {

	private final UserInterface smgp = new UserInterface();
	private final ErrorCode err = new ErrorCode();

	@Test
	public void initLoadsTheShippedSettings() throws Exception {
		TestIni.write("smgpc.ini");
		assertEquals(0, smgp.InitSMGPAPI(err));
		assertEquals("InitSMGPAPI成功！", err.GetErrorCodeString());
	}

	@Test
	public void initRefusesMissingOrWrongSettings() throws Exception {
		Files.deleteIfExists(Path.of("smgpc.ini"));
		assertEquals(1, smgp.InitSMGPAPI(err));
		assertEquals("读配置失败！", err.GetErrorCodeString());
		// MaxPage must stay below 100, and ServerIP must be written as an address, not a host
		// name.
		TestIni.write("smgpc.ini", "MaxPage=100");
		assertEquals(1, smgp.InitSMGPAPI(err));
		assertEquals("MaxPage不能 大于或等于 100！", err.GetErrorCodeString());
		TestIni.write("smgpc.ini", "ServerIP=localhost");
		assertEquals(1, smgp.InitSMGPAPI(err));
		assertEquals("服务器端IP地址格式错误！", err.GetErrorCodeString());
	}

	@Test
	public void writeSysLogKeepsToTheLogLevel() throws Exception {
		TestIni.init("LogLevel=1");
		GlobalVar.WriteSysLog("GlobalVarTest", "log", "level two", 2);
		GlobalVar.WriteSysLog("GlobalVarTest", "log", "level one", 1);
		// After PauseLog even level 0 is dropped, until SetLogLevel sets a level again.
		GlobalVar.PauseLog();
		GlobalVar.WriteSysLog("GlobalVarTest", "log", "paused", 0);
		GlobalVar.SetLogLevel(1);
		GlobalVar.WriteSysLog("GlobalVarTest", "log", "resumed", 1);
		String log = Files.readString(Path.of("smgwapi.log"));
		assertFalse(log.contains("[level two]"));
		assertTrue(log.contains("[GlobalVarTest] [log] [level one]"));
		assertFalse(log.contains("[paused]"));
		assertTrue(log.contains("[resumed]"));
	}
}
