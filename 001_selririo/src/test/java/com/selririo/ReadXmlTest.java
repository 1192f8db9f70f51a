/*
 * Checks how ReadXml turns four XML streams, given in the order browser version, browser app, app
 * feature and browser feature, into four lookup maps. Each test builds its inputs in memory with
 * the xml helper and then asserts on the maps: full parsing of one entry per file, skipping
 * entries that lack key attributes, filtering of user rules, and the exception for a malformed
 * document.
 */
package com.selririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ReadXmlTest {

	/** 把若干规则节点包在根节点里作为输入流 */
	private static InputStream xml(String rules) {
		// Wraps the fragment in a rules root so that several sibling entries form one well-formed
		// document; an empty fragment yields an empty root.
		return new ByteArrayInputStream(("<rules>" + rules + "</rules>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void fourStreamConstructorFillsTheFourMaps() {
		ReadXml readXml = new ReadXml(
				xml("<version name='Chrome 120' parent='Chrome'/>"),
				xml("<browser name='Chrome' value='WeChat,QQ'/>"),
				xml("<app name='WeChat' host='weixin.qq.com,wx.qq.com' mac='m1' imei='i1' version='8.0' os='Android,iOS'>"
						+ "<user type='2' value='uin,uid' split='=' position='1'/></app>"),
				xml("<browser host='www.mi.com' product='MIUI'><user type='1' value='id'/></browser>"));

		assertEquals("Chrome", readXml.getBrowserVersionMap().get("Chrome 120"));
		// Comma-separated attributes become lists, e.g. value='WeChat,QQ' gives [WeChat, QQ],
		// while type, split and position stay plain strings.
		assertEquals(Arrays.asList("WeChat", "QQ"), readXml.getBrowserAppMap().get("Chrome"));
		Application app = readXml.getAppFeatureMap().get("WeChat");
		assertEquals(Arrays.asList("weixin.qq.com", "wx.qq.com"), app.getHost());
		assertEquals(Arrays.asList("m1"), app.getMac());
		assertEquals(Arrays.asList("i1"), app.getImei());
		assertEquals(Arrays.asList("8.0"), app.getVersion());
		assertEquals(Arrays.asList("Android", "iOS"), app.getOs());
		User user = app.getUser().get(0);
		assertEquals("2", user.getType());
		assertEquals(Arrays.asList("uin", "uid"), user.getValue());
		assertEquals("=", user.getSplit());
		assertEquals("1", user.getPosition());
		Browser browser = readXml.getBrowserFeatureMap().get("www.mi.com");
		assertEquals("MIUI", browser.getProduct());
		assertEquals("1", browser.getUser().get(0).getType());
	}

	@Test
	public void entriesWithoutTheirKeyAttributesAreSkipped() {
		// Each entry lacks its name or its second attribute, or has one of them empty, and the
		// element names differ from the first test, so every map must stay empty.
		ReadXml readXml = new ReadXml(
				xml("<v parent='Chrome'/><v name='' parent='Chrome'/><v name='Chrome 1'/><v name='Chrome 2' parent=''/>"),
				xml("<b value='QQ'/><b name='' value='QQ'/><b name='Chrome'/><b name='Safari' value=''/>"),
				xml("<app host='weixin.qq.com'/>"),
				xml("<b product='MIUI'/><b host='h1'/><b host='h2' product=''/>"));

		assertTrue(readXml.getBrowserVersionMap().isEmpty());
		assertTrue(readXml.getBrowserAppMap().isEmpty());
		assertTrue(readXml.getAppFeatureMap().isEmpty());
		assertTrue(readXml.getBrowserFeatureMap().isEmpty());
	}

	@Test
	public void usersNeedATypeFromOneToSixAndAValue() {
		ReadXml readXml = new ReadXml(xml(""), xml(""),
				xml("<app name='a'><user type='7' value='x'/><user type='6' value='y'/><user type='1'/></app>"),
				xml("<b host='h' product='p'><user type='0' value='x'/><user value='x'/></b>"));

		List<User> users = readXml.getAppFeatureMap().get("a").getUser();
		// Of the three users, only type 6 with a value passes: type 7 is out of range and the type
		// 1 user has no value.
		assertEquals(1, users.size());
		assertEquals("6", users.get(0).getType());
		assertTrue(readXml.getBrowserFeatureMap().get("h").getUser().isEmpty());
	}

	@Test
	public void malformedXmlThrowsReadXmlException() {
		ReadXmlException e = assertThrows(ReadXmlException.class,
				() -> new ReadXml(xml(""), xml(""), xml("<app name='a'>"), xml("")));
		assertEquals("xml document error!", e.getMessage());
	}

}
