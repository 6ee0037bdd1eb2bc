/*
 * Builds a tree of binder nodes keyed by element name, found by reflection over a model class's
 * @XmlBind setters, and uses that tree for mapping in both directions. When parsing, XmlSaxHandler
 * calls handleElement on the binders its parent element opened. A matching node sets attribute
 * values, may create a child object through a create method, and pushes itself so that setText
 * later stores the element's text and attaches the child. When writing, toXml walks the same tree
 * and reads values through the matching get methods. Binders are pooled per model id in a static
 * map, so all models with one id share one tree.
 */
package com.pelrara.android.common.model;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * A facade for xml loading and saving
 */
public class XmlBinder {
	/**
	 * Child nodes keyed by local element name; each list holds alternative nodes for that name,
	 * with attribute-conditioned nodes placed first.
	 */
	private Map<String, List<XmlBinder>> children;
	private List<AttrBinding> attrBindings;
	private String namespace;
	private String attrName = "", attrNamespace = "", attrValue = "";
	/**
	 * False for a not(...) condition; it also decides whether writeElement writes the condition
	 * attribute.
	 */
	private boolean expectMatch = true;
	/**
	 * textSetter and textGetter move the element's text; parentFactory creates a child object,
	 * parentSetter stores it on its parent, and parentGetter reads it back for writing.
	 */
	private Method textSetter, textGetter, parentSetter, parentGetter, parentFactory;
	/**
	 * Non-null only while the root constructor scans; it collects binders copied from this one
	 * before its tree was complete, so they can be given the final state.
	 */
	private List<XmlBinder> copies;
	
	/**
	 * Use this as a pool for commonly used objects.
	 */
	private static Map<String, XmlBinder> instances = new HashMap<String, XmlBinder>();

	/**
	 * Returns the pooled binder for the object's model id, building it on first use. The object
	 * passed first for an id is the one scanned, and its create methods are invoked during that
	 * scan.
	 */
	public static synchronized XmlBinder forObject(Object mObj) {
		String id = ((ModelObject) mObj).getModelId();
		XmlBinder binder = instances.get(id);
		if (binder == null) {
			binder = new XmlBinder((ModelObject) mObj);
		}
		return binder;
	}

	private XmlBinder(ModelObject root) {
		// Registered before scanning, so a create method that returns a model of the same id gets
		// this unfinished binder from forObject instead of recursing without end.
		instances.put(root.getModelId(), this);
		Map<String, String> ns = new HashMap<String, String>(4);
		copies = new ArrayList<XmlBinder>();
		scanClass(root.getClass(), root, ns, new ArrayList<String>());
		// Binders copied from this one during the scan took the tree fields as they were at that
		// time; here they receive the completed ones.
		for (XmlBinder copy : copies) {
			copy.children = children;
			copy.attrBindings = attrBindings;
			copy.textSetter = textSetter;
			copy.textGetter = textGetter;
		}
		// Later copies read the finished fields directly, so tracking stops.
		copies = null;
	}

	/**
	 * Copy constructor for maintaining scoped state while parsing
	 * 
	 * @param parent parent binder
	 */
	private XmlBinder(XmlBinder parent) {
		// A null parent gives a bare node with no children, attribute bindings or text methods,
		// which is what addChild needs for plain path steps.
		if (parent == null) {
			return;
		}

		// Registers this copy for the update at the end of the parent's construction, because the
		// parent's tree may still be incomplete.
		if (parent.copies != null) {
			parent.copies.add(this);
		}
		// Shares the model's tree and its attribute and text bindings, but not its namespace,
		// condition or parent methods; addChild and scanClass set those for each use.
		children = parent.children;
		attrBindings = parent.attrBindings;
		textSetter = parent.textSetter;
		textGetter = parent.textGetter;
	}
	
	
	/**
	 * Walks from the class up to, but not including, ModelObject, and turns every annotated method
	 * into nodes under this binder. Superclasses are handled first, so their namespaces and nodes
	 * come before the subclass's. overriden carries the names of methods annotated in subclasses,
	 * so a superclass binding with the same name is skipped.
	 */
	private void scanClass(Class<?> clazz, Object mObj, Map<String, String> nss, ArrayList<String> overriden) {
		if (clazz == ModelObject.class) {
			return;
		}
		
		Method[] methods = clazz.getDeclaredMethods();
		// In name order, as the device's runtime lists them (dex order): the conditioned nodes'
		// precedence below (e.g. category[@term='private'] before category[not(@scheme)]) rests on it.
		Arrays.sort(methods, (a, b) -> a.getName().compareTo(b.getName()));
		// Marks where this class's names start, so they can be dropped once the superclass has
		// been scanned.
		int overSize = overriden.size();
		
		for (Method method : methods) {
			if (!method.isSynthetic() && method.getAnnotation(XmlBind.class) != null) {
				overriden.add(method.getName());
			}
		}
		
		scanClass(clazz.getSuperclass(), mObj, nss, overriden);
		
		// Only subclass names stay in the list, so this class's own annotated methods are not
		// hidden from itself.
		for (int o = overriden.size(); o > overSize; o--) {
			overriden.remove(o - 1);
		}
		
		// nss is shared across the whole walk and filled as each class is reached. A superclass's
		// paths therefore resolve prefixes only against its own and its ancestors' declarations,
		// and a later subclass entry replaces a prefix's URI.
		XmlNamespaces namespaces = clazz.getAnnotation(XmlNamespaces.class);
		
		if (namespaces != null) {
			for (XmlNamespace ns : namespacesOf(namespaces)) {
				// An empty prefix also becomes the default namespace, which toXml uses for the
				// root tag.
				if (ns.prefix().length() == 0) {
					namespace = ns.uri();
				}
				nss.put(ns.prefix(), ns.uri());
			}
		}
		
		for (Method method : methods) {
			if (method.isSynthetic()) {
				continue;
			}
			
			XmlBind bind = method.getAnnotation(XmlBind.class);
			
			if (bind == null || overriden.contains(method.getName())) {
				continue;
			}
			
			// Getter and factory are found by swapping the method name's first three characters
			// for get or create, e.g. setTitle gives getTitle and createTitle. Only public
			// no-argument methods are found, and a missing one stays null.
			Method getter = null;
			
			try {
				getter = clazz.getMethod("get" + method.getName().substring(3), (Class<?>[]) null);
			} catch (NoSuchMethodException e) {
			}

			Method factory = null;

			try {
				
				factory = clazz.getMethod("create" + method.getName().substring(3), (Class<?>[]) null);
			} catch (NoSuchMethodException e) {
			}
			
			// Each path is consumed one step per find. For example, a:entry/a:link[@rel='x']/@href
			// creates or reuses an entry node, then a link node conditioned on rel='x', and binds
			// href as an attribute of the link node.
			for (String path : pathsOf(bind)) {
				Matcher matcher = pattern.matcher(path);
				XmlBinder node = this;
				boolean expectMatch;
				String ns, element, attrName, attrNamespace, attrValue;
				
				do {
					matcher.find();
					String attrIdentifier = matcher.group(1);
					ns = resolvePrefix(matcher.group(2), nss);
					element = matcher.group(3);
					// Group 4 captures not(, so a negated condition expects the attribute test to
					// fail.
					expectMatch = matcher.group(4) == null;
					attrNamespace = matcher.group(5);
					attrName = matcher.group(6);
					attrValue = matcher.group(7);

					// An unprefixed condition attribute resolves to the default namespace; a
					// missing value means the condition tests only presence.
					if (attrName != null) {
						attrNamespace = resolvePrefix(attrNamespace, nss);
						
						if (attrValue == null) {
							attrValue = "";
						}
					} else {
						attrNamespace = attrName = attrValue = "";
					}

					// Last step: the method is bound here instead of adding another path node.
					if (matcher.end() == path.length()) {
						// An empty last step, as in the default empty path, binds the text of the
						// node reached so far.
						if (element.length() == 0) {
							node.textSetter = method;
							node.textGetter = getter;
						} else {
							// A leading @ makes the last step an attribute of the node reached so
							// far, in the step's prefix namespace or the default one.
							if (attrIdentifier != null) {
								AttrBinding attrBinding = new AttrBinding();
								attrBinding.attrName = element;
								attrBinding.attrNamespace = ns;
								attrBinding.attrSetter = method;
								attrBinding.attrGetter = getter;
								
								if (node.attrBindings == null) {
									node.attrBindings = new ArrayList<AttrBinding>(1);
								}
								
								node.attrBindings.add(attrBinding);
								
							} else if (factory == null) {
								// Without a create method, the child element's text goes straight
								// to the method on the same object.
								XmlBinder child = node.addChild(ns, element, attrNamespace, attrName, attrValue, expectMatch, null);
								child.textSetter = method;
								child.textGetter = getter;
							} else {
								try {
									// With a create method, the child shares the tree of the
									// created object's model, and parsing creates a new object per
									// element and hands it to the setter. The factory is invoked
									// here once on the scanned object to find that model.
									XmlBinder child = node.addChild(ns, element, attrNamespace, attrName, attrValue, expectMatch, XmlBinder.forObject(factory.invoke(mObj, (Object[]) null)));
									child.parentSetter = method;
									child.parentGetter = getter;
									child.parentFactory = factory;
								} catch (Throwable t) {
									throw new RuntimeException(t);
								}
							}
						}
						break;
					}
					
					// Intermediate step: reuse or add a plain node and continue from it.
					node = node.addChild(ns, element, attrNamespace, attrName, attrValue, expectMatch, null);
				} while (true);
			}
		}

	}

	/**
	 * The paths of a binding: value or name when given, else paths (whose default "" binds the
	 * element's own text).
	 */
	private static String[] pathsOf(XmlBind bind) {
		if (bind.value().length > 0) {
			return bind.value();
		}
		if (bind.name().length() > 0) {
			return new String[] { bind.name() };
		}
		return bind.paths();
	}

	/**
	 * The namespaces declared through namespaces and through the single-value form.
	 */
	private static List<XmlNamespace> namespacesOf(XmlNamespaces namespaces) {
		List<XmlNamespace> all = new ArrayList<XmlNamespace>(Arrays.asList(namespaces.namespaces()));
		all.addAll(Arrays.asList(namespaces.value()));
		return all;
	}

	/**
	 * Adds a node for the element under this binder and returns it. A plain step (child null)
	 * reuses an existing plain node with the same namespace and condition, so paths with a shared
	 * prefix share nodes. A factory node is always new, because each one carries its own parent
	 * methods.
	 */
	private XmlBinder addChild(String ns, String element, String attrNamespace, String attrName, String attrValue, boolean expectMatch, XmlBinder child) {
		List<XmlBinder> manager;
		
		if (children == null) {
			children = new HashMap<String, List<XmlBinder>>(10);
			manager = null;
		} else {
			manager = children.get(element);
		}

		if (manager == null) {
			manager = new ArrayList<XmlBinder>(1);
			children.put(element, manager);
		} else if (child == null) {
			for (XmlBinder node : manager) {
				if (node.parentFactory != null) {
					continue;
				}
				
				if ((ns == null ? node.namespace == null : ns.equals(node.namespace))
						&& attrNamespace.equals(node.attrNamespace)
						&& attrName.equals(node.attrName)
						&& attrValue.equals(node.attrValue)
						&& expectMatch == node.expectMatch) {
					return node;
				}
			}
		}

		// For a factory step the new node copies the child model's tree; otherwise it starts
		// empty.
		XmlBinder node = new XmlBinder(child);
		node.attrNamespace = attrNamespace;
		node.attrName = attrName;
		node.attrValue = attrValue;
		node.expectMatch = expectMatch;
		node.namespace = ns;
		
		// Nodes with no attribute condition go to the end and conditioned ones to the front, so
		// handleElement tries conditions first, the latest added first.
		if (attrNamespace == "") {
			manager.add(node);
		} else {
			manager.add(0, node);
		}
		
		return node;
	}

	/**
	 * A missing prefix means the default namespace; an undeclared prefix gives null.
	 */
	private String resolvePrefix(String ns, Map<String, String> nss) {
		return (ns != null) ? nss.get(ns) : nss.get("");
	}

	private static final Pattern pattern = Pattern.compile("(@)?(?:([\\w\\-.]*):)?([\\w\\-.]*)(?:\\[(not\\()?@(?:([\\w\\-.]*):)?([\\w\\-.]*)(?:='([^']*)')?\\)?])?/?");

	/**
	 * Handles an element whose parent element pushed this binder. It finds candidate nodes by
	 * local name and applies those whose namespace and condition match. Once a conditioned node
	 * applies, the rest are skipped, so at most one conditioned alternative applies; if none
	 * matches, every unconditioned node in the namespace applies.
	 */
	public void handleElement(String uri, String name, Attributes attrs, XmlSaxHandler parser, ModelObject parent) throws Exception {
		List<XmlBinder> manager = ((children == null) ? null : children.get(name));
		
		if (manager == null) {
			return;
		}
		
		binders: for (XmlBinder node : manager) {
			if (!uri.equals(node.namespace)) {
				continue;
			}
			
			if (node.attrName != "") {
				String value = null;
				
				// An unprefixed attribute has no namespace in SAX, so when the condition's
				// namespace is the element's own, the attribute is looked up by plain name first.
				if (node.attrNamespace.equals(uri)) {
					value = attrs.getValue(node.attrName);
				}
				
				if (value == null) {
					value = attrs.getValue(node.attrNamespace, node.attrName);
				}
				
				// Rejects the node when the test disagrees with expectMatch. For example,
				// [not(@scheme)] has an empty value and expectMatch false, so an element carrying
				// scheme gives true != false and is skipped; [@term='private'] applies only when
				// term equals private.
				if (node.attrValue == "" ? (value != null) != node.expectMatch : node.attrValue.equals(value) != node.expectMatch) {
					continue binders;
				}
			}
			
			node.applyElement(uri, attrs, parser, parent);
			
			if (node.attrName != "") {
				break;
			}
		}
	}
	
	/**
	 * A factory node gets a fresh object from the parent's create method; other nodes keep setting
	 * values on the parent itself.
	 */
	private void applyElement(String uri, Attributes attrs, XmlSaxHandler parser, ModelObject parent) throws Exception {
		Object selector = (parentFactory != null) ? parentFactory.invoke(parent, (Object[]) null) : parent;
		bindElement(uri, attrs, parser, parent, (ModelObject) selector);
	}
	
	/**
	 * Sets attribute values on the new object, then pushes this binder on the handler's stack so
	 * setText runs when the element ends. A setter that throws leaves that attribute unset, and
	 * binding goes on.
	 */
	public void bindElement(String uri, Attributes attrs, XmlSaxHandler parser, ModelObject oldObj, ModelObject newObj) throws Exception
	{
		if (attrBindings != null && attrs != null) {
			bindings: for (AttrBinding attrBinding : attrBindings) {
				String value = null;

				if (attrBinding.attrNamespace.equals(uri)) {
					value = attrs.getValue(attrBinding.attrName);
				}

				if (value == null) {
					value = attrs.getValue(attrBinding.attrNamespace, attrBinding.attrName);
				}

				if (value == null) {
					continue bindings;
				}

				try {
					attrBinding.attrSetter.invoke(newObj, value);
				} catch (Exception e) {
					// setter failures are ignored
				}
			}
		}

		// The flag tells the handler to start capturing text if no capture is running.
		parser.pushBinding(oldObj, newObj, this, (textSetter != null));
	}

	/**
	 * Runs at the element's end. It stores the trimmed text collected since index, then hands the
	 * created object to its parent, so the object is complete before it is attached. Exceptions
	 * from either call are swallowed.
	 */
	public void setText(Object selector, Object parent, StringBuilder chars, int index) {
		try {
			if (textSetter != null) {
				textSetter.invoke(selector, chars.substring(index).trim());
			}
			
			if (parentSetter != null) {
				parentSetter.invoke(parent, selector);
			}
		} catch (Exception e) {
		}
	}
	

	/**
	 * Writes the object as one element named tag and returns the XML text; on failure the stack
	 * trace is printed and whatever was written so far is returned. A non-null parentObj limits
	 * output to the path from mObj down to that object, which is written in full.
	 */
	public String toXml(String tag, Object mObj, Object parentObj) {
		StringWriter writer = new StringWriter();
		
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlSerializer rawXml = factory.newSerializer();
			rawXml.setOutput(writer);
			
			// Declares the binder's namespace as the default, so tags are written without a
			// prefix.
			if (namespace != null) {	
				rawXml.setPrefix("", namespace);
			}
			
			writeElement(tag, mObj, parentObj, rawXml, writer);
			rawXml.endDocument();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return writer.toString();
	}
	
	/**
	 * Writes one element and returns status bits: 2 when a value was written at or below it, 1
	 * when parentObj was reached below it. Elements that end up empty, or that lie off the path to
	 * parentObj, are cut from the writer afterwards.
	 */
	public int writeElement(String tag, Object mObj, Object parentObj, XmlSerializer rawXml, StringWriter writer) throws Exception {
		// Flushing first makes the buffer length a true mark of where this element starts.
		rawXml.flush();
		int status = 0, mark = writer.getBuffer().length();
		rawXml.startTag(namespace, tag);
		
		// A positive condition is written out so that reparsing matches the same node; a negated
		// one is left out.
		if (expectMatch && attrName != "") {
			rawXml.attribute(attrNamespace, attrName, attrValue);
		}

		// While parentObj is still being sought, ancestors' attributes and text are not written.
		if (attrBindings != null && parentObj == null) {
			for (AttrBinding attrBinding : attrBindings) {
				if (attrBinding.attrGetter != null) {
					String value = (String) attrBinding.attrGetter.invoke(mObj, (Object[]) null);
					if (value != null) {
						// Skips a bound attribute with the condition's name, which was already
						// written above.
						if (!expectMatch || !attrName.equals(attrBinding.attrName)) {
							rawXml.attribute(attrBinding.attrNamespace, attrBinding.attrName, value);
						}
						status |= 2;
					}
				}
			}
		}
		
		if (children != null) {
			entries: for (Map.Entry<String, List<XmlBinder>> entry : children.entrySet()) {
				String childTag = entry.getKey();
				
				for (XmlBinder node : entry.getValue()) {
					Object child = mObj;
					Object newParent = parentObj;
					
					// A factory node reads its object through the getter; a plain node writes the
					// same object one level deeper.
					if (node.parentGetter != null) {
						child = node.parentGetter.invoke(mObj, (Object[]) null);
						
						if (child == null) {
							continue;
						}

						// the requested parent was reached, so its subtree is written in full
						if (parentObj != null && parentObj == child) {
							newParent = null;
							status |= 1;
						}
					}

					// A list or map value becomes one element per entry, all with the same tag.
					if (child instanceof List) {
						for (Object listChild : (List<?>) child) {
							 status |= node.writeElement(childTag, listChild, newParent, rawXml, writer);
						}
					} else if (child instanceof Map) {
						for (Object listChild : ((Map<?, ?>) child).values()) {
							 status |= node.writeElement(childTag, listChild, newParent, rawXml, writer);
						}
					} else {
						status |= node.writeElement(childTag, child, newParent, rawXml, writer);
					}

					// Once the requested object has been reached, here or deeper, the remaining
					// children are not written.
					if ((status & 1) > 0) {
						parentObj = newParent;
						break entries;
					}
					
					parentObj = newParent;
				}
			}
		}

		if (textGetter != null && parentObj == null) {
			String value = (String) textGetter.invoke(mObj, (Object[]) null);
			if (value != null) {
				status |= 2;
				// The flush emits the serializer's pending end of the start tag, so text written
				// straight into the writer lands inside the element.
				rawXml.flush();
				escapeText(writer, value);
			}
		}
		
		rawXml.endTag(namespace, tag);
		
		// Use this to reset the position of the string builder cursor effectively deleting anything added since the start position
		if ((status & 2) == 0 || parentObj != null && (status & 1) == 0) {
			// Flushed first so the serializer's pending output falls inside the part that is cut;
			// e.g. an element with no bound values has status 0 and disappears with its tags.
			rawXml.flush();
			writer.getBuffer().setLength(mark);
		}
		
		return status;
	}

	/**
	 * Escapes <, > and & in text content; quotes are left as they are.
	 */
	private final void escapeText(StringWriter writer, String s) throws IOException {

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			switch (c) {
			case '<':
				writer.write("&lt;");
				break;
			case '>':
				writer.write("&gt;");
				break;
			case '&':
				writer.write("&amp;");
				break;
			default:
				// Characters from 127 upward become numeric references, e.g. 'é' is written as
				// "&#233;".
				if (c < 127) {
					writer.write(c);
				} else {
					int cp = s.codePointAt(i);
					writer.write("&#" + cp + ";");
					// A character outside the basic plane spans two chars, so one reference is
					// written for the code point and the low surrogate is skipped, e.g. U+1F600
					// becomes &#128512;.
					i += Character.charCount(cp) - 1;
				}
			}
		}

	}
	
	/**
	 * One attribute bound on a node: its local name, its resolved namespace, and the setter and
	 * getter that move its value.
	 */
	public static class AttrBinding {
		private String attrName;
		private String attrNamespace;
		private Method attrSetter;
		private Method attrGetter;
	}
}
