/*
 * SAX handler that maps a document onto model objects through XmlBinder and collects element text.
 * Two stacks move in step with the elements. frames records, for each open element, how many
 * bindings existed and where its text starts; bindings holds each object with its parent and the
 * binder active for it. Each start element asks the binders pushed by the parent element to handle
 * it, and an element that no binder takes suspends binding for its subtree. Subclasses get hooks
 * to rebuild markup into the text buffer while text is being captured.
 */
package com.pelrara.android.common.model;

import java.io.IOException;
import java.io.StringReader;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlSaxHandler extends DefaultHandler {
	/**
	 * depth counts open elements; captureDepth is the depth of the element whose text is being
	 * collected, suspendDepth that of the topmost element no binder took, and -1 means none.
	 */
	private int depth, captureDepth = -1, suspendDepth = -1;
	/**
	 * For each open element: [0] the binding count before it, [1] the text length at its start,
	 * [2] a text mark that subclasses may move.
	 */
	private Stack<int[]> frames;
	private Stack<Object[]> bindings;
	private StringBuilder textBuffer;
	
	protected XmlSaxHandler(Object mRoot, Class<?> iRoot) {

		frames = new Stack<int[]>();
		// Sentinel frame, so the root element also has a parent frame to peek at.
		frames.push(new int[] {0, 0, 0});
		
		bindings = new Stack<Object[]>();
		// Root binding with no parent; entries are {parent, object, binder}.
		bindings.push(new Object[] {null, mRoot, XmlBinder.forObject(mRoot)});
		
		textBuffer = new StringBuilder();
	}
	
	public void pushBinding(ModelObject oldObj, ModelObject mObj, XmlBinder parser, boolean hasText) {
		// A match ends any suspension, so the element's children are tried against the new binder.
		suspendDepth = -1;
		bindings.push(new Object[] {oldObj, mObj, parser});
		
		if (captureDepth == -1 && hasText) {
			captureDepth = depth;
			onBind(textBuffer, oldObj, mObj);
		}
	}
	
	protected void onElementStart(String uri, String name, String qName, Attributes attrs, StringBuilder buffer, int[] parentFrame) {
		// To be overridden by implementations
	}
	
	protected void onElementEnd(String uri, String name, String qName, StringBuilder buffer, int[] frame, int[] parentFrame) {
		// To be overridden by implementations
	}

	protected void onTextFlush(StringBuilder buffer, int[] frame) {
		// To be overridden by implementations
	}
	
	protected void onBind(StringBuilder buffer, ModelObject oldObj, ModelObject newObj) {
		// To be overridden by implementations
	}
	
	protected void onTextEnd() {
		// To be overridden by implementations
	}
	
	@Override
	public void startElement(String uri, String name, String qName, Attributes attrs) throws SAXException {
		// This hook runs before the new frame exists and receives the enclosing element's frame.
		if (captureDepth != -1) {
			onElementStart(uri, name, qName, attrs, textBuffer, frames.peek());
		}
		
		// Taken before this element pushes any binding, so endElement can pop exactly this
		// element's bindings.
		int[] frame = { bindings.size(), textBuffer.length(), textBuffer.length() };
		
		if (suspendDepth == -1) {
			Object[] model;
			
			try {
				// The document element binds to the root object itself. A container root instead
				// gets a new element when the tag matches, and the pushed binding applies to that
				// element.
				if (depth == 0) {
					model = bindings.get(0);
					
					if (model[1] instanceof ElementContainer<?>) {
						ModelObject mObj = ((ElementContainer<?>) model[1]).createElements();
						
						if (name.equals(mObj.getTag())) {
							((ElementContainer<ModelObject>) model[1]).addElements(mObj);
							model[1] = mObj;
							model[2] = XmlBinder.forObject(mObj);
						}
					}
					
					((XmlBinder) model[2]).bindElement(uri, attrs, this, null, (ModelObject) model[1]);
				} else {
					// Stays suspended until a binder matches and pushBinding clears it. Only the
					// bindings pushed by the parent element are tried, so paths are followed one
					// level at a time.
					suspendDepth = depth;

					for (int i = frames.peek()[0]; i < frame[0]; i++) {
						model = bindings.get(i);

						try {
							((XmlBinder) model[2]).handleElement(uri, name, attrs, this, (ModelObject) model[1]);
						} catch (Exception e) {
							throw new SAXException(e);
						}
					}
				}
			} catch (Exception e) {
				// Binding errors stop parsing and are passed to the caller.
				throw (e instanceof SAXException) ? (SAXException) e : new SAXException(e);
			}

		}

		frames.push(frame);
		depth++;
	}

	@Override
	public void endElement(String uri, String name, String qName) throws SAXException {
		depth--;
		int[] frame = frames.pop();
		
		// Nothing is pushed inside a suspended subtree, so only leaving the element that began the
		// suspension ends it.
		if (suspendDepth != -1) {
			if (suspendDepth == depth) {
				suspendDepth = -1;
			}
		} else {
			onTextFlush(textBuffer, frame);
			
			// Pops this element's bindings, innermost first, and each one receives the text
			// collected since the element began.
			while (bindings.size() > frame[0]) {
				Object[] pop = bindings.pop();
				((XmlBinder) pop[2]).setText(pop[1], pop[0], textBuffer, frame[1]);
			}
		}
		
		if (captureDepth != -1) {
			// The capturing element's text was consumed above, so the buffer is reset for the next
			// capture.
			if (captureDepth == depth) {
				onTextEnd();
				captureDepth = -1;
                textBuffer.setLength(0);
			} else {
				// The enclosing frame is passed first and the closing element's frame second.
				onElementEnd(uri, name, qName, textBuffer, frames.peek(), frame);
			}
		}
	}

	@Override
	public void characters(char[] text, int start, int length) throws SAXException {
		// Text outside a captured element is dropped.
		if (captureDepth != -1) {
			textBuffer.append(text, start, length);
		}
	}
	
	public void appendText(String text) throws SAXException {
		if (captureDepth != -1) {
			textBuffer.append(text);
		}
	}

	/**
	 * Every external entity resolves to empty input, so no external DTD or entity is fetched.
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
		return new InputSource(new StringReader(""));
	}

}
