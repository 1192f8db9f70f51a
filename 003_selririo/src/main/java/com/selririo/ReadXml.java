/*
 * Parses up to six XML configuration streams with dom4j into in-memory lookup tables: a
 * version-to-parent map, browser names mapped to app lists, Application and Browser objects keyed
 * by name and host, a list of grouped key/value field relations, and an OS alias-to-unified-name
 * map. Callers either pass all six streams to the full constructor, which parses them at once
 * through init, or use the no-argument constructor, the setters and then initReadXML, which skips
 * any stream left null. Each read method builds a reader with external entities and external DTDs
 * turned off, walks the root's direct children, skips entries that lack required attributes and
 * adds the rest to the shared tables. The getters return those tables themselves, and a dom4j
 * parse failure is rethrown as ReadXmlException.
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

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 读取xml配置文件读取类
 * 
 */
public class ReadXml {
	private InputStream browserVersionXmlIn;
	private InputStream browserAppXmlIn;
	private InputStream appFeatureXmlIn;
	private InputStream browserFeatureXmlIn;
	private InputStream dataRelationXmlIn;
	private InputStream osUnifyXmlIn;

	/**
	 * None of the tables is ever cleared, so parsing again adds to or overwrites the entries
	 * already here.
	 */
	private HashMap<String, String> browserVersionMap = new HashMap<String, String>();
	/**
	 * Insertion order follows the order of entries in the browser file.
	 */
	private LinkedHashMap<String, List<String>> browserAppMap = new LinkedHashMap<String, List<String>>();
	private HashMap<String, Application> appFeatureMap = new HashMap<String, Application>();
	/**
	 * A repeated host replaces the stored Browser but keeps the host's first position in iteration
	 * order.
	 */
	private LinkedHashMap<String, Browser> browserFeatureMap = new LinkedHashMap<String,Browser>();
	private ArrayList<RelationVO> dataRelationList = new ArrayList<RelationVO>();
	/**
	 * Keyed by each alias, with the unified name as the value, so a lookup goes straight from a
	 * raw OS string to its group.
	 */
	private HashMap<String, String> osUnifyMap = new HashMap<String, String>();

	public ReadXml() {
	}

	/**
	 * Parsing starts inside the constructor, and init passes every stream on without the null
	 * checks that initReadXML makes.
	 */
	public ReadXml(InputStream browserVersionXmlIn, InputStream browserAppXmlIn, InputStream appFeatureXmlIn,
			InputStream browserFeatureXmlIn, InputStream dataRelationXmlIn, InputStream osUnifyXmlIn) {
		this.browserVersionXmlIn = browserVersionXmlIn;
		this.browserAppXmlIn = browserAppXmlIn;
		this.appFeatureXmlIn = appFeatureXmlIn;
		this.browserFeatureXmlIn = browserFeatureXmlIn;
		this.dataRelationXmlIn = dataRelationXmlIn;
		this.osUnifyXmlIn = osUnifyXmlIn;

		init();
	}
	
	public void setBrowserVersionXmlIn(InputStream browserVersionXmlIn) {
		this.browserVersionXmlIn = browserVersionXmlIn;
	}

	public void setBrowserAppXmlIn(InputStream browserAppXmlIn) {
		this.browserAppXmlIn = browserAppXmlIn;
	}

	public void setAppFeatureXmlIn(InputStream appFeatureXmlIn) {
		this.appFeatureXmlIn = appFeatureXmlIn;
	}

	public void setBrowserFeatureXmlIn(InputStream browserFeatureXmlIn) {
		this.browserFeatureXmlIn = browserFeatureXmlIn;
	}

	public void setDataRelationXmlIn(InputStream dataRelationXmlIn) {
		this.dataRelationXmlIn = dataRelationXmlIn;
	}

	public void setOsUnifyXmlIn(InputStream osUnifyXmlIn) {
		this.osUnifyXmlIn = osUnifyXmlIn;
	}

	public HashMap<String, String> getBrowserVersionMap() {
		return browserVersionMap;
	}

	public LinkedHashMap<String, List<String>> getBrowserAppMap() {
		return browserAppMap;
	}

	public HashMap<String, Application> getAppFeatureMap() {
		return appFeatureMap;
	}

	public LinkedHashMap<String, Browser> getBrowserFeatureMap() {
		return browserFeatureMap;
	}

	public ArrayList<RelationVO> getDataRelationList() {
		return dataRelationList;
	}

	public HashMap<String, String> getOsUnifyMap() {
		return osUnifyMap;
	}

	private void init() {
		try {
			// The readers do not depend on one another. A DocumentException in one stops the later
			// ones and leaves the tables filled so far.
			readBrowserVersion(browserVersionXmlIn);
			readBrowserApp(browserAppXmlIn);
			readAppFeature(appFeatureXmlIn);
			readBrowserFeature(browserFeatureXmlIn);
			readDataRelation(dataRelationXmlIn);
			readOSUnify(osUnifyXmlIn);
		} catch (DocumentException e) {
			e.printStackTrace();
			// Only DocumentException is turned into ReadXmlException here. A NumberFormatException
			// from a non-numeric type or position in a feature file passes through unchanged.
			throw new ReadXmlException("xml document error!");
		}
	}
	
	
	
	public void initReadXML(){
		try {
			// The null checks let a caller set and parse only some of the files.
			if(browserVersionXmlIn != null){ 
				readBrowserVersion(browserVersionXmlIn);
			}
			if(browserAppXmlIn != null){
				readBrowserApp(browserAppXmlIn);
			}
			if(appFeatureXmlIn != null){
				readAppFeature(appFeatureXmlIn);
			}
			if(browserFeatureXmlIn != null){
				readBrowserFeature(browserFeatureXmlIn);
			}
			if(dataRelationXmlIn != null){
				readDataRelation(dataRelationXmlIn);
			}
			if(osUnifyXmlIn != null){
				readOSUnify(osUnifyXmlIn);				
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new ReadXmlException("xml document error!");
		}
		
	}

	/**
	 * 创建不解析外部实体的SAXReader
	 * 
	 * @throws DocumentException
	 */
	private SAXReader newSafeReader() throws DocumentException {
		SAXReader reader = new SAXReader();
		try {
			// If the parser rejects one of these features, the SAXException is wrapped as a
			// DocumentException, so it reaches the same catch in init and initReadXML as a parse
			// error.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e.getMessage(), e);
		}
		return reader;
	}

	/**
	 * 读取内核版本配置,对内核版本进行归一化处理
	 * 
	 * @throws DocumentException
	 */
	private void readBrowserVersion(InputStream browserVersionXmlIn) throws DocumentException {
		SAXReader reader = newSafeReader();

		Document document = reader.read(browserVersionXmlIn);
		Element root = document.getRootElement();
		String name, parent;
		Iterator<?> iterator = root.elementIterator();
		while (iterator.hasNext()) {
			Element property = (Element) iterator.next();
			// An entry is kept only with a non-empty name and a non-empty parent. For example,
			// name="a" parent="b" stores a→b, and a later entry with name a replaces it.
			if (property.attribute("name") == null)
				continue;
			name = property.attribute("name").getData().toString();
			if (name.isEmpty())
				continue;
			if (property.attribute("parent") == null)
				continue;
			parent = property.attribute("parent").getData().toString();
			if (!parent.isEmpty()) {
				browserVersionMap.put(name, parent);
			}
		}

	}

	/**
	 * 读取浏览器配置,对浏览器进行归一化处理
	 * 
	 * @throws DocumentException
	 */
	private void readBrowserApp(InputStream browserAppXmlIn) throws DocumentException {
		SAXReader reader = newSafeReader();
		Document document = reader.read(browserAppXmlIn);
		Element root = document.getRootElement();
		Iterator<?> iterator = root.elementIterator();

		String name, value;
		List<String> appList = new ArrayList<String>();
		while (iterator.hasNext()) {
			// A fresh list is created for every entry, so no two map values share one list.
			appList = new ArrayList<String>();
			Element property = (Element) iterator.next();
			if (property.attribute("name") == null)
				continue;
			name = property.attribute("name").getData().toString();
			if (name.isEmpty())
				continue;
			if (property.attribute("value") == null)
				continue;
			value = property.attribute("value").getData().toString();
			if (!value.isEmpty()) {
				// Arrays.asList yields a fixed-size list over the split array. Split keeps inner
				// empty pieces but drops trailing ones, so "a,,b," gives [a, "", b].
				appList = Arrays.asList(value.split(","));
				browserAppMap.put(name, appList);
			}
		}
	}

	/**
	 * 读取app特征配置
	 * 
	 * @throws DocumentException
	 */
	private void readAppFeature(InputStream appFeatureXmlIn) throws DocumentException {
		SAXReader reader = newSafeReader();
		Document document = reader.read(appFeatureXmlIn);
		Element root = document.getRootElement();
		Iterator<?> iterator = root.elementIterator();
		while (iterator.hasNext()) {
			Element appElement = (Element) iterator.next();
			Application application = new Application();
			List<User> userList = new ArrayList<User>();
			// read attribute
			if (appElement.attribute("name") == null)
				continue;
			String name = appElement.attribute("name").getData().toString();
			application.setName(name);

			// Each list attribute is optional. When one is absent its setter is not called, and
			// Application keeps whatever it holds by default.
			if (appElement.attribute("host") != null) {
				String host = appElement.attribute("host").getData().toString();
				List<String> hostList = Arrays.asList(host.split(","));
				application.setHost(hostList);
			}
			if (appElement.attribute("mac") != null) {
				String mac = appElement.attribute("mac").getData().toString();
				List<String> macList = Arrays.asList(mac.split(","));
				application.setMac(macList);
			}
			if (appElement.attribute("imei") != null) {
				String imei = appElement.attribute("imei").getData().toString();
				List<String> imeiList = Arrays.asList(imei.split(","));
				application.setImei(imeiList);
			}
			if (appElement.attribute("version") != null) {
				String version = appElement.attribute("version").getData().toString();
				List<String> versionList = Arrays.asList(version.split(","));
				application.setVersion(versionList);
			}
			if (appElement.attribute("os") != null) {
				String os = appElement.attribute("os").getData().toString();
				List<String> osList = Arrays.asList(os.split(","));
				application.setOs(osList);
			}

			User user;
			// Every child element becomes a user rule, whatever its tag name.
			Iterator<?> itt = appElement.elementIterator();
			while (itt.hasNext()) {
				Element userElement = (Element) itt.next();
				user = new User();
				// A rule lacking type or value is dropped, even after its type was set.
				// Integer.parseInt throws on a non-integer type or position, which aborts the
				// whole read.
				if (userElement.attribute("type") == null)
					continue;
				String typeStr = userElement.attribute("type").getData().toString();
				int type = Integer.parseInt(typeStr);
				user.setType(type);
				if (userElement.attribute("value") == null)
					continue;
				String value = userElement.attribute("value").getData().toString();
				List<String> valueList = Arrays.asList(value.split(","));
				user.setValue(valueList);

				// Without split or position attributes the rule keeps User's defaults, a null
				// split and position 0.
				if (userElement.attribute("split") != null) {
					String split = userElement.attribute("split").getData().toString();
					user.setSplit(split);
				}
				if (userElement.attribute("position") != null) {
					String positionStr = userElement.attribute("position").getData().toString();
					int position = Integer.parseInt(positionStr);
					user.setPosition(position);
				}
				userList.add(user);
			}
			// Set even when empty, so an application with no valid child rules still gets an empty
			// user list.
			application.setUser(userList);
			appFeatureMap.put(application.getName(), application);
		}

	}

	/**
	 * 读取浏览器的特征配置
	 * 
	 * @throws DocumentException
	 */
	private void readBrowserFeature(InputStream browserFeatureXmlIn) throws DocumentException {
		SAXReader reader = newSafeReader();
		Document document = reader.read(browserFeatureXmlIn);
		Element root = document.getRootElement();
		Iterator<?> iterator = root.elementIterator();
		while (iterator.hasNext()) {
			Browser browser = new Browser();
			List<User> userList = new ArrayList<User>();
			Element browserElement = (Element) iterator.next();
			// read attribute
			if (browserElement.attribute("host") != null) {
				String host = browserElement.attribute("host").getData().toString();
				browser.setHost(host);
			} else
				continue;

			if (browserElement.attribute("product") == null)
				continue;

			String product = browserElement.attribute("product").getData().toString();
			if (product.isEmpty())
				continue;
			browser.setProduct(product);
			if (browserElement.attribute("mac") != null) {
				String mac = browserElement.attribute("mac").getData().toString();
				List<String> macList = Arrays.asList(mac.split(","));
				browser.setMac(macList);
			}
			if (browserElement.attribute("imei") != null) {
				String imei = browserElement.attribute("imei").getData().toString();
				List<String> imeiList = Arrays.asList(imei.split(","));
				browser.setImei(imeiList);
			}
			User user;
			// Child rules are read by the same logic as in readAppFeature: type and value are
			// required, and split and position are optional.
			Iterator<?> itt = browserElement.elementIterator();
			while (itt.hasNext()) {
				Element userElement = (Element) itt.next();
				user = new User();
				if (userElement.attribute("type") == null)
					continue;
				String typeStr = userElement.attribute("type").getData().toString();
				int type = Integer.parseInt(typeStr);
				user.setType(type);
				if (userElement.attribute("value") == null)
					continue;
				String value = userElement.attribute("value").getData().toString();
				List<String> valueList = Arrays.asList(value.split(","));
				user.setValue(valueList);

				if (userElement.attribute("split") != null) {
					String split = userElement.attribute("split").getData().toString();
					user.setSplit(split);
				}
				if (userElement.attribute("position") != null) {
					String positionStr = userElement.attribute("position").getData().toString();
					int position = Integer.parseInt(positionStr);
					user.setPosition(position);
				}

				userList.add(user);
			}
			browser.setUser(userList);
			// Stored under its host, so two entries with the same host leave only the later
			// Browser.
			browserFeatureMap.put(browser.getHost(), browser);
		}
	}

	/**
	 * 认证特征关系配置文件读取
	 * 
	 * @throws DocumentException
	 */
	private void readDataRelation(InputStream dataRelationXmlIn) throws DocumentException {
		SAXReader reader = newSafeReader();
		Document document = reader.read(dataRelationXmlIn);
		Element root = document.getRootElement();
		Iterator<?> iterator = root.elementIterator();

		while (iterator.hasNext()) {
			RelationVO relationVO = new RelationVO();
			ArrayList<FieldVO> keyList = new ArrayList<FieldVO>();
			ArrayList<FieldVO> valueList = new ArrayList<FieldVO>();
			// The lists are attached before they are filled, so the adds below reach the
			// RelationVO through these same references.
			relationVO.setKeyList(keyList);
			relationVO.setValueList(valueList);
			Element relation = (Element) iterator.next();
			// read attribute
			if (relation.attribute("group") == null)
				continue;
			String group = relation.attribute("group").getData().toString();
			if (!group.isEmpty()) {
				relationVO.setGroup(group);
			} else
				continue;
			// Only children named key are read here and only children named value further down;
			// children with other tags are ignored.
			Iterator<?> keyIterator = relation.elementIterator("key");
			//read data key
			while (keyIterator.hasNext()) {

				Element key = (Element) keyIterator.next();
				// One bad key clears the list and ends the loop, so the group is dropped. For
				// example, keys (a,t) then (b,"") add the first and then clear it, leaving
				// nothing.
				if ((key.attribute("field") == null) || (key.attribute("type") == null)) {
					keyList.clear();
					break;
				}
				String field = key.attribute("field").getData().toString();
				String type = key.attribute("type").getData().toString();
				if (!field.isEmpty() && !type.isEmpty()) {
					keyList.add(new FieldVO(field, type));
				} else {// 当某个key值有问题，则该整个分组不正确
					keyList.clear();
					break;
				}
			}
			// A group with no key elements, or with a bad one, is skipped silently, and its value
			// elements are never read.
			if (keyList.size() != 0) {
				Iterator<?> valueIterator = relation.elementIterator("value");
				//read data value
				while (valueIterator.hasNext()) {
					Element value = (Element) valueIterator.next();
					if ((value.attribute("field") == null) || (value.attribute("type") == null)) {
						valueList.clear();
						break;
					}
					String field = value.attribute("field").getData().toString();
					String type = value.attribute("type").getData().toString();
					if (!field.isEmpty() && !type.isEmpty()) {
						valueList.add(new FieldVO(field, type));
					} else { // 当某个value值有问题，则该整个分组不正确
						valueList.clear();
						break;
					}
				}
				// The same rule holds for values: no valid value list means no relation.
				if (valueList.size() == 0)
					continue;
				// A relation is stored only with a non-empty group, at least one key and at least
				// one value, all with non-empty field and type.
				dataRelationList.add(relationVO);
			}
		}
	}

	/**
	 * 读取os配置文件, 对os进行归一化处理
	 * 
	 * @param osUnifyXmlIn
	 * @throws DocumentException
	 */
	private void readOSUnify(InputStream osUnifyXmlIn) throws DocumentException {
		SAXReader reader = newSafeReader();
		Document document = reader.read(osUnifyXmlIn);
		Element root = document.getRootElement();
		Iterator<?> iterator = root.elementIterator();

		String osName, osValue;
		while (iterator.hasNext()) {
			Element property = (Element) iterator.next();
			if (property.attribute("name") == null)
				continue;
			osName = property.attribute("name").getData().toString();
			if (osName.isEmpty())
				continue;
			if (property.attribute("value") == null)
				continue;
			osValue = property.attribute("value").getData().toString();
			if (!osValue.isEmpty()) {
				// The map is inverted: name="X" value="a,b" stores a→X and b→X. An alias listed
				// under two names ends with the later one.
				List<String> osList = Arrays.asList(osValue.split(","));
				for (String os : osList) {
					osUnifyMap.put(os, osName);
				}
			}
		}

	}

}
