/*
 * Tests ReadXml with four rule streams plus an optional fifth stream of data relations. Maps built
 * from the browser app and browser feature files keep the order in which entries appear in the
 * file rather than a sorted order. The fifth stream yields a list of relation groups, each with
 * ordered key and value field lists. Other tests cover skipped entries, user-rule filtering,
 * dropped relation groups and the two exception messages.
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

import com.selririo.datarelationvo.FieldVO;
import com.selririo.datarelationvo.RelationVO;

public class ReadXmlTest {

	/** 把若干规则节点包在根节点里作为输入流 */
	private static InputStream xml(String rules) {
		return new ByteArrayInputStream(("<rules>" + rules + "</rules>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void fourStreamConstructorKeepsFileOrder() {
		ReadXml readXml = new ReadXml(
				xml("<version name='Chrome 120' parent='Chrome'/>"),
				xml("<b name='c' value='QQ'/><b name='b' value='QQ'/><b name='a' value='WeChat,QQ'/>"),
				xml("<app name='WeChat' os='Android'><user type='3' value='uid'/></app>"),
				xml("<b host='c' product='p'/><b host='b' product='p'/><b host='a' product='MIUI'/>"));

		assertEquals("Chrome", readXml.getBrowserVersionMap().get("Chrome 120"));
		// Keys are written c, b, a; expecting that same order shows insertion order is kept rather
		// than sorted to a, b, c.
		assertEquals(Arrays.asList("c", "b", "a"), new ArrayList<String>(readXml.getBrowserAppMap().keySet()));
		assertEquals(Arrays.asList("WeChat", "QQ"), readXml.getBrowserAppMap().get("a"));
		Application app = readXml.getAppFeatureMap().get("WeChat");
		assertEquals(Arrays.asList("Android"), app.getOs());
		// A type 3 user with a value is kept, consistent with the one-to-six range tested below.
		assertEquals("3", app.getUser().get(0).getType());
		assertEquals(Arrays.asList("c", "b", "a"), new ArrayList<String>(readXml.getBrowserFeatureMap().keySet()));
		assertEquals("MIUI", readXml.getBrowserFeatureMap().get("a").getProduct());
	}

	@Test
	public void fiveStreamConstructorReadsDataRelations() {
		// Empty fragments for the first four files leave those maps empty; only the relation
		// stream has content.
		ReadXml readXml = new ReadXml(xml(""), xml(""), xml(""), xml(""),
				xml("<relation group='login'><key field='user' type='1'/><key field='host' type='2'/>"
						+ "<value field='phone' type='3'/></relation>"));

		List<RelationVO> relations = readXml.getDataRelationList();
		assertEquals(1, relations.size());
		RelationVO relation = relations.get(0);
		assertEquals("login", relation.getGroup());
		assertEquals(2, relation.getKeyList().size());
		// Index 1 is the second key written, so key order follows the document.
		FieldVO key = relation.getKeyList().get(1);
		assertEquals("host", key.getField());
		assertEquals("2", key.getType());
		FieldVO value = relation.getValueList().get(0);
		assertEquals("phone", value.getField());
		assertEquals("3", value.getType());
	}

	@Test
	public void entriesWithoutTheirKeyAttributesAreSkipped() {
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
		assertEquals(1, users.size());
		// Only the type 6 user survives: 7 is above the range and the type 1 entry lacks a value;
		// on the browser side, type 0 and a missing type both fail.
		assertEquals("6", users.get(0).getType());
		assertTrue(readXml.getBrowserFeatureMap().get("h").getUser().isEmpty());
	}

	@Test
	public void relationGroupsWithABadKeyOrValueAreDropped() {
		// Each group breaks one rule: a missing or empty group, a key with an empty field or no
		// type, no key at all, or the same three faults for values; one bad part drops the whole
		// group.
		ReadXml readXml = new ReadXml(xml(""), xml(""), xml(""), xml(""),
				xml("<r><key field='a' type='1'/><value field='b' type='1'/></r>"
						+ "<r group=''><key field='a' type='1'/><value field='b' type='1'/></r>"
						+ "<r group='emptyKeyField'><key field='' type='1'/><value field='b' type='1'/></r>"
						+ "<r group='noKeyType'><key field='a'/><value field='b' type='1'/></r>"
						+ "<r group='noKey'><value field='b' type='1'/></r>"
						+ "<r group='emptyValueField'><key field='a' type='1'/><value field='' type='1'/></r>"
						+ "<r group='noValueType'><key field='a' type='1'/><value field='b'/></r>"
						+ "<r group='noValue'><key field='a' type='1'/></r>"));

		assertTrue(readXml.getDataRelationList().isEmpty());
	}

	@Test
	public void malformedXmlThrowsReadXmlException() {
		ReadXmlException e = assertThrows(ReadXmlException.class,
				() -> new ReadXml(xml(""), xml("<b name='a'>"), xml(""), xml("")));
		assertEquals("xml document error!", e.getMessage());

		e = assertThrows(ReadXmlException.class,
				() -> new ReadXml(xml(""), xml(""), xml(""), xml(""), xml("<r group='login'>")));
		assertEquals("dataRelation Xml document error!", e.getMessage());
	}

}
