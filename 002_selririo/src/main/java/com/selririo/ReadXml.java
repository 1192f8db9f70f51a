/*
 * Parses up to five XML streams into lookup tables for browser versions, browser-to-app lists, app
 * and browser feature fingerprints, and data relation rules. The constructors store the streams
 * and parse them at once, so every map is filled before the object is returned. The getters hand
 * back those same live collections. Each parser walks the root's direct children, skips elements
 * that lack required attributes, and turns comma-separated attribute values into lists. A
 * DocumentException from any stream is printed and rethrown as ReadXmlException, which ends
 * construction.
 */
package com.selririo;

import com.selririo.datarelationvo.FieldVO;
import com.selririo.datarelationvo.RelationVO;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ReadXml {

	private InputStream browserVersionXmlIn = null;
	private InputStream browserAppXmlIn = null;
	private InputStream appFeatureXmlIn = null;
	private InputStream browserFeatureXmlIn = null;
	private InputStream dataRelationXmlIn = null;

	private HashMap<String, String> browserVersionMap = new HashMap<String, String>();			//	浏览器版本属性文件Map
	/**
	 * Declared as HashMap but built as LinkedHashMap, so iteration follows element order in the
	 * XML; a repeated name replaces the list but keeps its first position.
	 */
	private HashMap<String, List<String>> browserAppMap = new LinkedHashMap<String, List<String>>();  //	浏览器应用特征	有序
	private HashMap<String, Application> appFeatureMap = new HashMap<String, Application>();	 //  应用特征指纹
	private HashMap<String, Browser> browserFeatureMap = new LinkedHashMap<String, Browser>();	//	浏览器特征指纹 有序
	/**
	 * Only relations with at least one key field and one value field are added, in document order.
	 */
	private ArrayList<RelationVO> dataRelationList = new ArrayList<RelationVO>();

	/**
	 * Parses the four streams in the order version, app, app feature, browser feature; the data
	 * relation list stays empty with this constructor.
	 */
	public ReadXml(InputStream browserVersionXmlIn, InputStream browserAppXmlIn,
					InputStream appFeatureXmlIn, InputStream browserFeatureXmlIn) {

		this.browserVersionXmlIn = browserVersionXmlIn;
		this.browserAppXmlIn = browserAppXmlIn;
		this.appFeatureXmlIn = appFeatureXmlIn;
		this.browserFeatureXmlIn = browserFeatureXmlIn;

		init();
	}

	public ReadXml(InputStream browserVersionXmlIn, InputStream browserAppXmlIn,
					InputStream appFeatureXmlIn, InputStream browserFeatureXmlIn,
					InputStream dataRelationXmlIn) {

		// Runs init() on the first four streams before the fifth is stored, then parses the data
		// relation stream separately.
		this(browserVersionXmlIn, browserAppXmlIn, appFeatureXmlIn, browserFeatureXmlIn);
		this.dataRelationXmlIn = dataRelationXmlIn;

		initDataRelation();
	}

	public HashMap<String, String> getBrowserVersionMap() {
		return browserVersionMap;
	}

	public HashMap<String, List<String>> getBrowserAppMap() {
		return browserAppMap;
	}

	public Map<String, Application> getAppFeatureMap() {
		return appFeatureMap;
	}

	public Map<String, Browser> getBrowserFeatureMap() {
		return browserFeatureMap;
	}

	public ArrayList<RelationVO> getDataRelationList() {
		return dataRelationList;
	}

	/**初始化各个Xml解析文件**/
	private void init() {
		// If an earlier stream fails, the later ones are never read and the maps keep whatever was
		// already parsed.
		try {
			readBrowserVersion(browserVersionXmlIn);
			readBrowserApp(browserAppXmlIn);
			readAppFeature(appFeatureXmlIn);
			readBrowserFeature(browserFeatureXmlIn);
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new ReadXmlException("xml document error!");
		}
	}

	/**初始化DataRelation Xml解析文件**/
	private void initDataRelation() {
		try {
			readDataRelation(dataRelationXmlIn);
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new ReadXmlException("dataRelation Xml document error!");
		}
	}

	/**创建不加载外部实体的SAXReader**/
	private static SAXReader createSafeReader() {
		// Turns off external general entities, external parameter entities and external DTD
		// loading before any stream is read.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			//	解析器不支持这些特性时保持默认设置
		}
		return reader;
	}

	/**
	 * Builds the name-to-parent map from each child element's name and parent attributes.
	 */
	@SuppressWarnings("unchecked")
	private void readBrowserVersion(InputStream browserVersionXmlIn) throws DocumentException{
		SAXReader reader = createSafeReader();
		Document document = reader.read(browserVersionXmlIn);	//	读取xml输入流
		Element root = document.getRootElement();
		// Only direct children of the root are visited; nested elements are ignored here.
		Iterator<Element> iterator = root.elementIterator();

		while(iterator.hasNext()) {
			Element property = iterator.next();		//	获取属性节点
			String name;		//	获取浏览器版本 name
			if(property.attribute("name") == null)
				continue;
			else 
				name = property.attribute("name").getData().toString();

			// Elements with a missing or empty name or parent are skipped; a repeated name keeps
			// the last parent.
			if(name.isEmpty())
				continue;

			String parent;		//	获取浏览器版本 parent
			if(property.attribute("parent") == null)
				continue;
			else
				parent = property.attribute("parent").getData().toString();
			
			if(parent.isEmpty()) 
				continue;
			else
				browserVersionMap.put(name, parent);	//	存入Map中
		}		
	}

	/**
	 * Maps each element's name to its comma-split value list; a missing or empty name or value
	 * skips the element.
	 */
	@SuppressWarnings("unchecked")
	private void readBrowserApp(InputStream browserAppXmlIn) throws DocumentException{
		SAXReader reader = createSafeReader();
		Document document = reader.read(browserAppXmlIn);
		Element root = document.getRootElement();
		Iterator<Element> iterator = root.elementIterator();

		while(iterator.hasNext()) {
			List<String> appList = new ArrayList<String>();
			Element property = iterator.next();
			String name;
			if(property.attribute("name") == null) {
				continue;
			} else {
				name = property.attribute("name").getData().toString();
			}

			if(name.isEmpty()) {
				continue;
			}

			String value;
			if(property.attribute("value") == null) {
				continue;
			} else {
				value = property.attribute("value").getData().toString();
			}

			if(value.isEmpty()) {
				continue;
			} else {
				// Arrays.asList gives a fixed-size list, so callers cannot add to it or remove
				// from it. String.split drops trailing empty items, e.g. "a,,b," becomes [a, "",
				// b].
				appList = Arrays.asList(value.split(","));
				browserAppMap.put(name, appList);
			}
		}
	}

	/**
	 * Builds one Application per child element; name is required, host, mac, imei, version and os
	 * are optional comma lists, and the element's children become its User list.
	 */
	@SuppressWarnings("unchecked")
	private void readAppFeature(InputStream appFeatureXmlIn) throws DocumentException {
		SAXReader reader = createSafeReader();
		Document document = reader.read(appFeatureXmlIn);
		Element root = document.getRootElement();
		Iterator<Element> iterator = root.elementIterator();

		while(iterator.hasNext()) {
			Element appElement = iterator.next();
			Application application = new Application();
			List<User> userList = new ArrayList<User>();

			String name;
			if(appElement.attribute("name") == null) 			//	判断是否存在 name字段
				continue;
			else
				name = appElement.attribute("name").getData().toString();

			// Unlike the other parsers, an empty name is accepted here and becomes a map key.
			application.setName(name);		//	设置应用 名字

			String host;
			if(appElement.attribute("host") != null) {	
				host = appElement.attribute("host").getData().toString();
				// An empty host attribute yields a one-element list holding an empty string; an
				// absent optional attribute leaves its setter uncalled.
				List<String> hostList = Arrays.asList(host.split(","));
				application.setHost(hostList);
			}

			String mac;
			if(appElement.attribute("mac") != null) {
				mac = appElement.attribute("mac").getData().toString();
				List<String> macList = Arrays.asList(mac.split(","));
				application.setMac(macList);
			}

			String imei;
			if(appElement.attribute("imei") != null) {
				imei = appElement.attribute("imei").getData().toString();
				List<String> imeiList = Arrays.asList(imei.split(","));
				application.setImei(imeiList);
			}

			String version;
			if(appElement.attribute("version") != null) {
				version = appElement.attribute("version").getData().toString();
				List<String> versionList = Arrays.asList(version.split(","));
				application.setVersion(versionList);
			}

			String os;
			if(appElement.attribute("os") != null) {
				os = appElement.attribute("os").getData().toString();
				List<String> osList = Arrays.asList(os.split(","));
				application.setOs(osList);
			}

			// Every child element is read as a user rule, whatever its tag name.
			Iterator<Element> itt = appElement.elementIterator();
			while(itt.hasNext()) {
				Element userElement = itt.next();
				User user = new User();

				String type;
				if(userElement.attribute("type") == null) 
					continue;
				else {
					type = userElement.attribute("type").getData().toString();
					// Type must be exactly one of the strings "1" to "6"; values such as "01" or "
					// 1" drop that child.
					if(type.equals("1") || type.equals("2") || type.equals("3") 
							|| type.equals("4") || type.equals("5") || type.equals("6")) {
						user.setType(type);
					} else {
						continue;
					}
				}

				String value;
				if(userElement.attribute("value") == null)
					continue;
				else {
					value = userElement.attribute("value").getData().toString();
					List<String> valueList = Arrays.asList(value.split(","));
					user.setValue(valueList);
				}

				String split;
				if(userElement.attribute("split") != null) {
					split = userElement.attribute("split").getData().toString();
					user.setSplit(split);
				}

				String position;
				if(userElement.attribute("position") != null) {
					position = userElement.attribute("position").getData().toString();
					user.setPosition(position);
				}

				// Children without a valid type or without a value attribute are dropped; split
				// and position stay optional.
				userList.add(user);
			}

			application.setUser(userList);
			// Keyed by name in an unordered HashMap, so a later element with the same name
			// replaces the earlier one.
			appFeatureMap.put(application.getName(), application);
		}
	}

	/**
	 * Same shape as readAppFeature, but requires host and a non-empty product and reads only mac
	 * and imei as lists.
	 */
	@SuppressWarnings("unchecked")
	private void readBrowserFeature(InputStream browserFeatureXmlIn) throws DocumentException {
		SAXReader reader = createSafeReader();
		Document document = reader.read(browserFeatureXmlIn);
		Element root = document.getRootElement();
		Iterator<Element> iterator = root.elementIterator();

		while(iterator.hasNext()) {
			Browser browser = new Browser();
			List<User> userList = new ArrayList<User>();
			Element browserElement = iterator.next();

			String host;
			if(browserElement.attribute("host") == null) 			//	判断是否存在 host字段
				continue;
			else
				host = browserElement.attribute("host").getData().toString();

			// Host may be empty; only product is checked for emptiness.
			browser.setHost(host);

			String product;
			if(browserElement.attribute("product") == null)
				continue;
			else
				product = browserElement.attribute("product").getData().toString();
			if(product.isEmpty())
				continue;
			else
				browser.setProduct(product);

			String mac;
			if(browserElement.attribute("mac") != null) {
				mac = browserElement.attribute("mac").getData().toString();
				List<String> macList = Arrays.asList(mac.split(","));
				browser.setMac(macList);
			}

			String imei;
			if(browserElement.attribute("imei") != null) {
				imei = browserElement.attribute("imei").getData().toString();
				List<String> imeiList = Arrays.asList(imei.split(","));
				browser.setImei(imeiList);
			}

			Iterator<Element> itt = browserElement.elementIterator();
			while(itt.hasNext()) {
				Element userElement = itt.next();
				User user = new User();

				String type;
				if(userElement.attribute("type") == null) 
					continue;
				else {
					type = userElement.attribute("type").getData().toString();
					if(type.equals("1") || type.equals("2") || type.equals("3") 
							|| type.equals("4") || type.equals("5") || type.equals("6")) {
						user.setType(type);
					} else {
						continue;
					}
				}

				String value;
				if(userElement.attribute("value") == null)
					continue;
				else {
					value = userElement.attribute("value").getData().toString();
					List<String> valueList = Arrays.asList(value.split(","));
					user.setValue(valueList);
				}

				String split;
				if(userElement.attribute("split") != null) {
					split = userElement.attribute("split").getData().toString();
					user.setSplit(split);
				}

				String position;
				if(userElement.attribute("position") != null) {
					position = userElement.attribute("position").getData().toString();
					user.setPosition(position);
				}

				userList.add(user);
			}

			browser.setUser(userList);
			// Keyed by host in insertion order; a repeated host replaces the earlier browser but
			// keeps the first position.
			browserFeatureMap.put(browser.getHost(), browser);
		}
	}

	/**
	 * Each relation needs a non-empty group, then collects key and value field pairs in document
	 * order.
	 */
	@SuppressWarnings("unchecked")
	private void readDataRelation(InputStream dataRelationXmlIn) throws DocumentException {
		SAXReader reader = createSafeReader();
		Document document = reader.read(dataRelationXmlIn);
		Element root = document.getRootElement();
		Iterator<Element> iterator = root.elementIterator();

		while(iterator.hasNext()) {
			RelationVO relationVO = new RelationVO();
			ArrayList<FieldVO> keyList = new ArrayList<FieldVO>();
			ArrayList<FieldVO> valueList = new ArrayList<FieldVO>();
			// The lists are attached before they are filled, so the additions below go straight
			// into the relation object.
			relationVO.setKeyList(keyList);
			relationVO.setValueList(valueList);

			Element relation = iterator.next();

			String group;
			if(relation.attribute("group") == null) 
				continue;
			else
				group = relation.attribute("group").getData().toString();

			if(group.isEmpty()) 
				continue;
			else
				relationVO.setGroup(group);
			
			// Only direct children named key are read. For example, keys (a, int) then (b, "")
			// leave the list empty, because the second entry clears it.
			Iterator<Element> keyIterator = relation.elementIterator("key");		//	遍历关联规则中的key

			while(keyIterator.hasNext()) {
				Element key = keyIterator.next();
				// One incomplete key invalidates the whole key set, which then drops the relation
				// below.
				if(key.attribute("field") == null || key.attribute("type") == null) {
					keyList.clear();
					break;
				}
				
				String field = key.attribute("field").getData().toString();
				String type = key.attribute("type").getData().toString();
				if(field.isEmpty() || type.isEmpty()) {
					keyList.clear();
					break;
				}
				
				keyList.add(new FieldVO(field, type));
			}
			
			if(keyList.size() == 0) {
				continue;
			}

			// Value children follow the same all-or-nothing rule as keys.
			Iterator<Element> valueIterator = relation.elementIterator("value");	//	遍历关联规则中的value

			while(valueIterator.hasNext()) {
				Element value = valueIterator.next();
				if(value.attribute("field") == null || value.attribute("type") == null) {
					valueList.clear();
					break;
				}
				
				String field = value.attribute("field").getData().toString();
				String type = value.attribute("type").getData().toString();
				if(field.isEmpty() || type.isEmpty()) {
					valueList.clear();
					break;
				} 
				
				valueList.add(new FieldVO(field, type));
			}		
			
			if(valueList.size() == 0) {
				continue;
			}
			
			// Reached only when the group is non-empty and both lists hold at least one field.
			dataRelationList.add(relationVO);
		}
	}
}
