/*
 * Tests the six-stream ReadXml, which adds an OS unification file to the five earlier inputs. It
 * also tests the path that sets streams one at a time and then calls initReadXML, which reads only
 * the streams that were set and leaves the other results empty. User types and positions now come
 * back as numbers, and a user is kept with any numeric type as long as it has a value.
 */
package com.selririo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.selririo.datarelationvo.RelationVO;

public class ReadXmlTest {

	/** 把若干规则节点包在根节点里作为输入流 */
	private static InputStream xml(String rules) {
		return new ByteArrayInputStream(("<rules>" + rules + "</rules>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void sixStreamConstructorReadsAllSix() {
		ReadXml readXml = new ReadXml(
				xml("<version name='Chrome 120' parent='Chrome'/>"),
				xml("<b name='c' value='QQ'/><b name='a' value='WeChat,QQ'/>"),
				xml("<app name='WeChat' host='wx.qq.com' version='8.0' os='Android'><user type='2' value='uid'/></app>"),
				xml("<b host='c' product='p'/><b host='a' product='MIUI'/>"),
				xml("<r group='login'><key field='user' type='1'/><value field='phone' type='3'/></r>"),
				xml("<os name='Windows' value='Windows NT,Win32'/>"));

		assertEquals("Chrome", readXml.getBrowserVersionMap().get("Chrome 120"));
		assertEquals(Arrays.asList("c", "a"), new ArrayList<String>(readXml.getBrowserAppMap().keySet()));
		assertEquals(Arrays.asList("WeChat", "QQ"), readXml.getBrowserAppMap().get("a"));
		Application app = readXml.getAppFeatureMap().get("WeChat");
		assertEquals(Arrays.asList("wx.qq.com"), app.getHost());
		assertEquals(Arrays.asList("8.0"), app.getVersion());
		assertEquals(Arrays.asList("Android"), app.getOs());
		assertEquals(1, app.getUser().size());
		assertEquals(Arrays.asList("c", "a"), new ArrayList<String>(readXml.getBrowserFeatureMap().keySet()));
		assertEquals("MIUI", readXml.getBrowserFeatureMap().get("a").getProduct());
		RelationVO relation = readXml.getDataRelationList().get(0);
		assertEquals("login", relation.getGroup());
		assertEquals("user", relation.getKeyList().get(0).getField());
		assertEquals("phone", relation.getValueList().get(0).getField());
		// One os entry with value 'Windows NT,Win32' gives two map entries, and each alias maps to
		// the name Windows.
		assertEquals(2, readXml.getOsUnifyMap().size());
		assertEquals("Windows", readXml.getOsUnifyMap().get("Windows NT"));
		assertEquals("Windows", readXml.getOsUnifyMap().get("Win32"));
	}

	@Test
	public void initReadXmlReadsOnlyTheFilesThatWereSet() {
		// The no-argument constructor reads nothing; results appear only after initReadXML runs on
		// the streams that were set.
		ReadXml readXml = new ReadXml();
		readXml.setBrowserVersionXmlIn(xml("<version name='Chrome 120' parent='Chrome'/>"));
		readXml.setOsUnifyXmlIn(xml("<os name='Linux' value='Ubuntu'/>"));
		readXml.initReadXML();

		assertEquals("Chrome", readXml.getBrowserVersionMap().get("Chrome 120"));
		assertEquals("Linux", readXml.getOsUnifyMap().get("Ubuntu"));
		// Streams never set are not read, so their maps and the relation list are empty, not null.
		assertTrue(readXml.getBrowserAppMap().isEmpty());
		assertTrue(readXml.getAppFeatureMap().isEmpty());
		assertTrue(readXml.getBrowserFeatureMap().isEmpty());
		assertTrue(readXml.getDataRelationList().isEmpty());
	}

	@Test
	public void entriesWithoutTheirKeyAttributesAreSkipped() {
		ReadXml readXml = new ReadXml();
		readXml.setBrowserVersionXmlIn(
				xml("<v parent='Chrome'/><v name='' parent='Chrome'/><v name='Chrome 1'/><v name='Chrome 2' parent=''/>"));
		readXml.setBrowserAppXmlIn(xml("<b value='QQ'/><b name='' value='QQ'/><b name='Chrome'/><b name='Safari' value=''/>"));
		readXml.setAppFeatureXmlIn(xml("<app host='weixin.qq.com'/>"));
		readXml.setBrowserFeatureXmlIn(xml("<b product='MIUI'/><b host='h1'/><b host='h2' product=''/>"));
		// The OS file follows the same pattern: a missing name, an empty name, a missing value or
		// an empty value each skips the entry.
		readXml.setOsUnifyXmlIn(xml("<os value='Win32'/><os name='' value='Win32'/><os name='Linux'/><os name='Mac' value=''/>"));
		readXml.initReadXML();

		assertTrue(readXml.getBrowserVersionMap().isEmpty());
		assertTrue(readXml.getBrowserAppMap().isEmpty());
		assertTrue(readXml.getAppFeatureMap().isEmpty());
		assertTrue(readXml.getBrowserFeatureMap().isEmpty());
		assertTrue(readXml.getOsUnifyMap().isEmpty());
	}

	@Test
	public void usersKeepAnyNumericTypeAndANumericPosition() {
		ReadXml readXml = new ReadXml();
		readXml.setAppFeatureXmlIn(xml("<app name='a'><user type='9' value='x' position='3'/><user type='1'/></app>"));
		readXml.setBrowserFeatureXmlIn(xml("<b host='h' product='p'><user value='x'/><user type='0' value='y'/></b>"));
		readXml.initReadXML();

		List<User> users = readXml.getAppFeatureMap().get("a").getUser();
		assertEquals(1, users.size());
		// Type 9 is kept, unlike the one-to-six check in the other tests, and getType and
		// getPosition return ints, e.g. position '3' becomes 3.
		assertEquals(9, users.get(0).getType());
		assertEquals(3, users.get(0).getPosition());
		users = readXml.getBrowserFeatureMap().get("h").getUser();
		// Here the user with no type is dropped, while type 0 with a value is kept.
		assertEquals(1, users.size());
		assertEquals(0, users.get(0).getType());
	}

	@Test
	public void relationGroupsWithABadKeyOrValueAreDropped() {
		ReadXml readXml = new ReadXml();
		readXml.setDataRelationXmlIn(xml("<r><key field='a' type='1'/><value field='b' type='1'/></r>"
				+ "<r group=''><key field='a' type='1'/><value field='b' type='1'/></r>"
				+ "<r group='emptyKeyField'><key field='' type='1'/><value field='b' type='1'/></r>"
				+ "<r group='noKeyType'><key field='a'/><value field='b' type='1'/></r>"
				+ "<r group='noKey'><value field='b' type='1'/></r>"
				+ "<r group='emptyValueField'><key field='a' type='1'/><value field='' type='1'/></r>"
				+ "<r group='noValueType'><key field='a' type='1'/><value field='b'/></r>"
				+ "<r group='noValue'><key field='a' type='1'/></r>"));
		readXml.initReadXML();

		// Every group has one bad part, so none reaches the list.
		assertTrue(readXml.getDataRelationList().isEmpty());
	}

	@Test
	public void malformedXmlThrowsReadXmlException() {
		ReadXmlException e = assertThrows(ReadXmlException.class,
				() -> new ReadXml(xml(""), xml(""), xml(""), xml(""), xml(""), xml("<os name='Linux'>")));
		assertEquals("xml document error!", e.getMessage());

		ReadXml readXml = new ReadXml();
		readXml.setAppFeatureXmlIn(xml("<app name='a'>"));
		// initReadXML throws the same exception when a stream it was given is malformed, so both
		// construction paths report errors alike.
		e = assertThrows(ReadXmlException.class, () -> readXml.initReadXML());
		assertEquals("xml document error!", e.getMessage());
	}

}
