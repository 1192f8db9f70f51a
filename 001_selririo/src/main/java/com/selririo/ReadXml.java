/*
 * Reads four XML configuration streams and turns them into four lookup maps: browser version to
 * parent, browser type to app names, app name to Application rules, and browser host to Browser
 * rules. The constructor does all the parsing at once, in a fixed order, through init. The getters
 * then return the filled maps. Each parse uses a reader that turns off external entities and
 * external DTD loading. Any XML error surfaces as the unchecked ReadXmlException.
 */
package com.selririo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 读取配置信息
 */
public class ReadXml {

	/**
	 * The caller owns these streams. They are read once, during construction, and nothing here
	 * closes them.
	 */
	private InputStream browserVersionXmlIn;
	private InputStream browserAppXmlIn;
	private InputStream appFeatureXmlIn;
	private InputStream browserFeatureXmlIn;
	/**
	 * 浏览器版本对应map
	 */
	private HashMap<String, String> browserVersionMap = new HashMap<String, String>();
	/**
	 * 浏览器类型对应应用apps的map
	 */
	private HashMap<String, List<String>> browserAppMap = new HashMap<String, List<String>>();
	/**
	 * 应用特征map
	 */
	private HashMap<String, Application> appFeatureMap = new HashMap<String, Application>();
	/**
	 * 识别浏览器feature的map
	 */
	private HashMap<String, Browser> browserFeatureMap = new HashMap<String, Browser>();

	/**
	 * When this returns, all four maps are filled. A parse failure throws ReadXmlException out of
	 * the constructor, so no half-built instance reaches the caller.
	 */
	public ReadXml(InputStream browserVersionXmlIn, InputStream browserAppXmlIn,
			InputStream appFeatureXmlIn,
			InputStream browserFeatureXmlIn) {
		this.browserVersionXmlIn = browserVersionXmlIn;
		this.browserAppXmlIn = browserAppXmlIn;
		this.appFeatureXmlIn = appFeatureXmlIn;
		this.browserFeatureXmlIn = browserFeatureXmlIn;
		init();
	}

	/**
	 * Returns the internal map itself, not a copy, so changes made by a caller are visible to
	 * every other user of this instance.
	 */
	public HashMap<String, String> getBrowserVersionMap() {
		return browserVersionMap;
	}

	public HashMap<String, List<String>> getBrowserAppMap() {
		return browserAppMap;
	}

	public HashMap<String, Application> getAppFeatureMap() {
		return appFeatureMap;
	}

	public HashMap<String, Browser> getBrowserFeatureMap() {
		return browserFeatureMap;
	}

	/**
	 * Parses in a fixed order. If one file fails, the files after it are not read.
	 */
	private void init() {
		try {
			// 读取浏览器版本信息，即父子型号信息
			readBrowserVersion(browserVersionXmlIn);
			// 读取浏览器类型对应应用信息
			readBrowserApp(browserAppXmlIn);
			// 读取应用特征
			readAppFeature(appFeatureXmlIn);
			// 读取浏览器产品型号识别规则
			readBrowserFeature(browserFeatureXmlIn);
		} catch (DocumentException e) {
			// The trace is printed here because the exception thrown next carries only a fixed
			// message and not the original cause.
			e.printStackTrace();
			throw new ReadXmlException("xml document error!");
		}
	}

	/**
	 * 创建不解析外部实体的SAXReader
	 * 
	 * @throws DocumentException
	 */
	private SAXReader createReader() throws DocumentException {
		// A SAXException from setFeature is rethrown as DocumentException, so init's single catch
		// also covers reader setup.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e.getMessage(), e);
		}
		return reader;
	}

	/**
	 * 读取浏览器版本信息，即父子型号信息
	 * 
	 * @param browserVersionXmlIn
	 * @throws DocumentException
	 */
	private void readBrowserVersion(InputStream browserVersionXmlIn)
			throws DocumentException {
		SAXReader reader = createReader();
		Document document = reader.read(browserVersionXmlIn);
		Element root = document.getRootElement();

		// Only direct children of the root are read. A child needs both a non-empty name and a
		// non-empty parent, for example name="X" parent="Y" stores X -> Y. Other children are
		// skipped without error, and a repeated name keeps the last parent.
		for (Iterator<?> iterator = root.elementIterator(); iterator.hasNext();) {
			Element property = (Element) iterator.next();

			if (property.attribute("name") == null) {
				continue;
			}
			String name = property.attribute("name").getData().toString();
			if (name.isEmpty()) {
				continue;
			}

			if (property.attribute("parent") == null) {
				continue;
			}
			String parent = property.attribute("parent").getData().toString();
			if (!parent.isEmpty()) {
				browserVersionMap.put(name, parent);
			}
		}
	}

	/**
	 * 读取浏览器类型对应应用信息
	 * 
	 * @param browserAppXmlIn
	 * @throws DocumentException
	 */
	private void readBrowserApp(InputStream browserAppXmlIn)
			throws DocumentException {
		SAXReader reader = createReader();
		Document document = reader.read(browserAppXmlIn);
		Element root = document.getRootElement();

		for (Iterator<?> iterator = root.elementIterator(); iterator.hasNext();) {
			// This starts as an empty list but is only stored after it is replaced below, so empty
			// values never add a key.
			List<String> appList = new ArrayList<String>();
			Element property = (Element) iterator.next();

			if (property.attribute("name") == null) {
				continue;
			}
			String name = property.attribute("name").getData().toString();
			if (name.isEmpty()) {
				continue;
			}
			if (property.attribute("value") == null) {
				continue;
			}
			String value = property.attribute("value").getData().toString();
			if (!value.isEmpty()) {
				// Splits on commas and keeps spaces. "a,b" gives [a, b], "a, b" gives [a, " b"],
				// and "a,b," gives [a, b] because String.split drops trailing empty strings.
				// Arrays.asList is fixed-size, so add and remove on it throw
				// UnsupportedOperationException.
				appList = Arrays.asList(value.split(","));
				browserAppMap.put(name, appList);
			}

		}
	}

	/**
	 * 读取应用特征
	 * 
	 * @param appFeatureXmlIn
	 * @throws DocumentException
	 */
	@SuppressWarnings("unchecked")
	private void readAppFeature(InputStream appFeatureXmlIn)
			throws DocumentException {
		SAXReader reader = createReader();
		Document document = reader.read(appFeatureXmlIn);
		Element root = document.getRootElement();

		for (Iterator<?> iterator = root.elementIterator(); iterator.hasNext();) {
			Element appElement = (Element) iterator.next();
			Application application = new Application();
			List<User> userList = new ArrayList<User>();
			// 应用名称
			if (appElement.attribute("name") == null) {
				continue;
			}
			String name = appElement.attribute("name").getData().toString();
			application.setName(name);

			// These attributes are optional. When one is missing, its setter is not called. When
			// one is present but empty, "".split(",") gives a one-element list holding "".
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
				String version = appElement.attribute("version").getData()
						.toString();
				List<String> versionList = Arrays.asList(version.split(","));
				application.setVersion(versionList);
			}
			if (appElement.attribute("os") != null) {
				String os = appElement.attribute("os").getData().toString();
				List<String> osList = Arrays.asList(os.split(","));
				application.setOs(osList);
			}
			// Every child element counts as a user rule, whatever its tag name. Children without a
			// valid type or a value are skipped.
			for (Iterator<?> itt = appElement.elementIterator(); itt.hasNext();) {
				Element userElement = (Element) itt.next();
				User user = new User();

				if (userElement.attribute("type") == null) {
					continue;
				}
				String type = userElement.attribute("type").getData()
						.toString();
				// Only the exact strings "1" to "6" are accepted. " 1" or "7" skips the rule.
				if (type.equals("1") || type.equals("2") || type.equals("3")
						|| type.equals("4") || type.equals("5")
						|| type.equals("6")) {
					user.setType(type);
				} else {
					continue;
				}

				if (userElement.attribute("value") == null) {
					continue;
				}
				String value = userElement.attribute("value").getData()
						.toString();
				List<String> valueList = Arrays.asList(value.split(","));
				user.setValue(valueList);

				// Split and position are kept as raw strings. They stay null in User when absent.
				if (userElement.attribute("split") != null) {
					String split = userElement.attribute("split").getData()
							.toString();
					user.setSplit(split);
				}
				if (userElement.attribute("position") != null) {
					String position = userElement.attribute("position")
							.getData().toString();
					user.setPosition(position);
				}

				userList.add(user);
			}
			// The list is set even when empty. A repeated app name replaces the earlier
			// Application.
			application.setUser(userList);
			appFeatureMap.put(application.getName(), application);
		}

	}

	/**
	 * 读取浏览器产品型号识别规则
	 * 
	 * @param browserFeatureXmlIn
	 * @throws DocumentException
	 */
	@SuppressWarnings("unchecked")
	private void readBrowserFeature(InputStream browserFeatureXmlIn)
			throws DocumentException {
		SAXReader reader = createReader();
		Document document = reader.read(browserFeatureXmlIn);
		Element root = document.getRootElement();

		for (Iterator<?> iterator = root.elementIterator(); iterator.hasNext();) {
			Browser browser = new Browser();
			List<User> userList = new ArrayList<User>();
			Element browserElement = (Element) iterator.next();
			// Host is required but may be empty, while product must be present and non-empty. A
			// missing product skips the element even though host was already set.
			if (browserElement.attribute("host") == null) {
				continue;
			}
			String host = browserElement.attribute("host").getData().toString();
			browser.setHost(host);

			if (browserElement.attribute("product") == null) {
				continue;
			}
			String product = browserElement.attribute("product").getData()
					.toString();
			if (product.isEmpty()) {
				continue;
			}
			browser.setProduct(product);

			if (browserElement.attribute("mac") != null) {
				String mac = browserElement.attribute("mac").getData()
						.toString();
				List<String> macList = Arrays.asList(mac.split(","));
				browser.setMac(macList);
			}
			if (browserElement.attribute("imei") != null) {
				String imei = browserElement.attribute("imei").getData()
						.toString();
				List<String> imeiList = Arrays.asList(imei.split(","));
				browser.setImei(imeiList);
			}
			// User rules are parsed with the same checks as in readAppFeature.
			for (Iterator<?> itt = browserElement.elementIterator(); itt
					.hasNext();) {
				Element userElement = (Element) itt.next();
				User user = new User();

				if (userElement.attribute("type") == null) {
					continue;
				}
				String type = userElement.attribute("type").getData()
						.toString();
				if (type.equals("1") || type.equals("2") || type.equals("3")
						|| type.equals("4") || type.equals("5")
						|| type.equals("6")) {
					user.setType(type);
				} else {
					continue;
				}

				if (userElement.attribute("value") == null) {
					continue;
				}
				String value = userElement.attribute("value").getData()
						.toString();
				List<String> valueList = Arrays.asList(value.split(","));
				user.setValue(valueList);

				if (userElement.attribute("split") != null) {
					String split = userElement.attribute("split").getData()
							.toString();
					user.setSplit(split);
				}
				if (userElement.attribute("position") != null) {
					String position = userElement.attribute("position")
							.getData().toString();
					user.setPosition(position);
				}

				userList.add(user);
			}

			browser.setUser(userList);
			// Keyed by host, so a repeated host keeps only the last Browser.
			browserFeatureMap.put(browser.getHost(), browser);
		}

	}

}
