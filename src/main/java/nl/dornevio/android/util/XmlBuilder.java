/*
 * Builds XML text step by step in the inherited buffer, keeping one Tag record per open element on
 * a stack. openTag writes only "<name" and holds attributes in the Tag, so attributes can still be
 * added after it. The start tag is finished when a child, text or closeTag arrives. The XML
 * declaration is written on the first tag, comment or processing instruction, or on a doctype,
 * unless fragment mode suppresses it. closeTag pops the innermost element and chooses a
 * self-closing form or an explicit end tag. Every closeTag must match an earlier openTag.
 */
package nl.dornevio.android.util;

import java.util.List;

/**
 * This is a helper for easy xml generation.
 * Note that its not a full implementation of XML but enough to easily generate most XML documents.
 */
public class XmlBuilder extends CodeBuilder {

  //------------------------------------
  // Static fields/methods
  //------------------------------------
  private static class Tag {
    public String tagName;
    /**
     * Stays true until finishOpenTag writes the end of the start tag; after that, pending
     * attributes are no longer written.
     */
    public boolean isOpen = true;
    /**
     * Set when a child element, comment or processing instruction is written inside this element,
     * so closeTag writes an explicit end tag on its own line.
     */
    public boolean hasChildren = false;
    /**
     * Characters of text content written so far; zero at close time lets the element close as an
     * empty tag.
     */
    public int contentSize = 0;
    /**
     * Attributes collected while the start tag is still open; null until the first attribute is
     * added.
     */
    public StringBuilder attributes = null;
    public Tag(String tagName) {
      this.tagName = tagName;
    }
  }

  public static final String DEFAULT_ENCODING = "UTF-8";
  public static final int DEFAULT_CAPACITY = 1024 * 8;
  
  //------------------------------------
  // Instance fields
  //------------------------------------
  private boolean xmlFragment = false;
  private boolean prettyFormatTextContent = true;
  private boolean selfClosingTags = true;
  /**
   * Surrounds every attribute value; addAttribute escapes both quote characters in values, while
   * addAttributeRaw writes values unchanged between these quotes.
   */
  private char attributeQuote = '\'';
  /**
   * Set even in fragment mode, so the declaration check runs only once until clear resets it.
   */
  private boolean declarationAdded;
  private String encoding = DEFAULT_ENCODING;
  private List<String> nameSpaces = null;
  /**
   * Stack size is the current nesting depth, which drives indentation.
   */
  private ArrayStack<Tag> tagStack = new ArrayStack<Tag>(128);
  
  
  //------------------------------------
  // Constructors
  //------------------------------------
  public XmlBuilder() {
    init(DEFAULT_CAPACITY);
  }
  public XmlBuilder(int capacity) {
    init(capacity);
  }
  
  protected void init(int capacity) {
    clear(capacity);
    setAutoBlockOpenClose(false);
  }
  /**
   * Resets the buffer, the open elements and the declaration flag, so the next output writes a
   * declaration again; encoding, quote, fragment and self-closing settings are kept.
   */
  public void clear(int capacity) {
    this.buf = new StringBuilder(capacity);
    tagStack.clear();
    declarationAdded = false;
    if (nameSpaces != null) {
      nameSpaces.clear();
    }
  }
  
  @Override
  public CodeBuilder clear() {
    clear(DEFAULT_CAPACITY);
    return this;
  }
  /**
   * Example: with the default attribute quote '\'', this returns '"'.
   */
  public char getOtherQuote() {
    return (attributeQuote == '\"') ? '\'' : '\"';
  }
  public boolean isXmlFragment() {
    return xmlFragment;
  }
  public void setXmlFragment(boolean xmlFragment) {
    this.xmlFragment = xmlFragment;
  }
  public boolean isPrettyFormatTextContent() {
    return prettyFormatTextContent;
  }
  public void setPrettyFormatTextContent(boolean prettyFormatTextContent) {
    this.prettyFormatTextContent = prettyFormatTextContent;
  }
  public boolean isSelfClosingTags() {
    return selfClosingTags;
  }
  public void setSelfClosingTags(boolean selfClosingTags) {
    this.selfClosingTags = selfClosingTags;
  }
  public char getAttributeQuote() {
    return attributeQuote;
  }
  public void setAttributeQuote(char attributeQuote) {
    this.attributeQuote = attributeQuote;
  }
  public void setEncoding(String encoding) {
    if(encoding == null) {
      throw new NullPointerException("XmlBuilder: encoding cannot be null.");
    }
    this.encoding = encoding;
  }
  public String getEncoding() {
    return encoding;
  }
  /**
   * Must be called before the first output, because the declaration is written only once and takes
   * the encoding from that moment.
   */
  public XmlBuilder encoding(String encoding) {
    setEncoding(encoding);
    return this;
  }
  public XmlBuilder pretty(boolean prettyFormat) {
    setPrettyFormatting(prettyFormat);
    return this;
  }
  @Override
  public String toString() {
    if(prettyFormat) {
      LineTerminator.ensureLineTerminator(buf, newLineString);
    }
    return buf.toString();
  }
  
  //------------------------------------
  // General helper methods
  //------------------------------------
  public XmlBuilder addDocTypeDeclaration(String declaration) {
    if(!declarationAdded) {
      addXmlDeclaration();
    }
    if(!xmlFragment) {
      if(prettyFormat && buf.length() > 0) {
        buf.append(newLineString);
      }
      buf.append("<!DOCTYPE ");
      buf.append(declaration);
      buf.append(">");
    }
    return this;
  }

  public XmlBuilder addProcessingInstruction(String pi, String attrs) {
    finishOpenTagForChild();
    if(!declarationAdded) {
      addXmlDeclaration();
    }
    if(prettyFormat && buf.length() > 0) {
      buf.append(newLineString);
    }
    buf.append("<?");
    buf.append(pi);
    buf.append(" ");
    buf.append(attrs);
    buf.append("?>");
    return this;
  }
  
  public XmlBuilder addComment(String comment) {
    finishOpenTagForChild();
    if(!declarationAdded) {
      addXmlDeclaration();
    }
    if(prettyFormat && buf.length() > 0) {
      buf.append(newLineString);
    }
    buf.append("<!-- ");
    buf.append(comment);
    buf.append(" -->");
    return this;
  }
  public XmlBuilder addFormattedComment(String comment) {
    finishOpenTagForChild();
    if(!declarationAdded) {
      addXmlDeclaration();
    }
    if(prettyFormat && buf.length() > 0) {
      buf.append(newLineString);
    }
    buf.append(StringUtil.formatText(comment, 70, "<!-- ", "   - "));
    buf.append(newLineString);
    // The closing marker goes on a new line after the wrapped text.
    buf.append(" -->");
    return this;
  }
  
  /**
   * The parent's start tag is finished and marked as having children before the new Tag is pushed.
   * Indent is depth minus one, so the root gets none and its children one. Attributes are
   * name/value pairs.
   */
  public XmlBuilder openTag(String tagName, Object... attributes) {
    finishOpenTagForChild();
    if(!declarationAdded) {
      addXmlDeclaration();
    }
    tagStack.push(new Tag(tagName));
    if(prettyFormat) {
      if(buf.length() > 0) {
        buf.append(newLineString);
      }
      indent(tagStack.size()-1);
    }
    buf.append("<");
    buf.append(tagName);
    if(attributes.length > 0) {
      addAttributes(attributes);
    }
    return this;
  }
  
  /**
   * Trace: openTag("a") then closeTag gives "<a/>" ("<a></a>" with self-closing off), since
   * contentSize 0 makes finishOpenTag close it and no end tag follows. After add("x"), the start
   * tag is already finished, so only "</a>" is appended. Text-only elements keep "</a>" on the
   * text line when pretty text formatting is off.
   */
  public XmlBuilder closeTag() {
    Tag top = tagStack.peek();
    finishOpenTag(top.contentSize == 0);
    if(top.hasChildren || top.contentSize > 0) {
      if(prettyFormat && (top.hasChildren || prettyFormatTextContent)) {
        buf.append(newLineString);
        indent(tagStack.size()-1);
      }
      buf.append("</");
      buf.append(top.tagName);
      buf.append(">");
    }
    tagStack.pop();
    return this;
  }

  /**
   * Finishes the parent's pending start tag before a child, comment or processing instruction,
   * and makes the parent write an explicit end tag on its own line.
   */
  private void finishOpenTagForChild() {
    finishOpenTag(false);
    if(tagStack.size() > 0) {
      tagStack.peek().hasChildren = true;
    }
  }

  /**
   * Writes buffered attributes and then ">" or an empty-element ending; isOpen makes this happen
   * once per tag, so later calls do nothing.
   */
  private void finishOpenTag(boolean close) {
    if(tagStack.size() > 0) {
      Tag top = tagStack.peek();
      if(top.isOpen) {
        if(top.attributes != null) {
          buf.append(top.attributes.toString());
        }
        if(close) {
          if(selfClosingTags) {
            buf.append("/>");
          } else {
            buf.append("></").append(top.tagName).append(">");
          }
        } else {
          buf.append(">");
        }
        top.isOpen = false;
      }
    }
  }

  /**
   * Passing null data leaves contentSize at 0, so closeTag writes a self-closing tag.
   */
  public XmlBuilder addEmptyTag(String tagName, Object... attributes) {
    return addTag(tagName, null, attributes);
  }

  /**
   * Opens, adds escaped text and closes in one call; empty or null data also gives a self-closing
   * tag, since add writes nothing for it.
   */
  public XmlBuilder addTag(String tagName, Object data, Object... attributes) {
    boolean oldPretty = prettyFormat;
    try {
      openTag(tagName, attributes);
      if(data != null) {
        add(data);
      }
      closeTag();
    } finally {
      prettyFormat = oldPretty;
    }
    return this;
  }

  public XmlBuilder addTagRaw(String tagName, Object data, Object... attributes) {
    boolean oldPretty = prettyFormat;
    try {
      openTag(tagName, attributes);
      if(data != null) {
        addRaw(data);
      }
      closeTag();
    } finally {
      prettyFormat = oldPretty;
    }
    return this;
  }

  /**
   * Appends to the innermost open element and takes effect only while its start tag is unfinished.
   * Without addIfEmptyValue, a null value or one for which StringUtil.getText returns null is
   * skipped; with it, a null value gives name=''. Example: ("id", "a<b") adds " id='a&lt;b'".
   */
  public XmlBuilder addAttribute(String name, Object value, boolean addIfEmptyValue) {
    if(addIfEmptyValue || (value != null && StringUtil.getText(value.toString()) != null)) {
      Tag top = tagStack.peek(); 
      if(top.attributes == null) {
        top.attributes = new StringBuilder(256);
      }
      top.attributes.append(" ");
      top.attributes.append(name);
      top.attributes.append("=").append(attributeQuote);
      if(value != null) {
        top.attributes.append(XmlUtil.escapeXmlData(value.toString()));
      }
      top.attributes.append(attributeQuote);
    }
    return this;
  }

  public XmlBuilder addAttributeRaw(String name, Object value, boolean addIfEmptyValue) {
    if(addIfEmptyValue || (value != null && StringUtil.getText(value.toString()) != null)) {
      Tag top = tagStack.peek(); 
      if(top.attributes == null) {
        top.attributes = new StringBuilder(256);
      }
      top.attributes.append(" ");
      top.attributes.append(name);
      top.attributes.append("=").append(attributeQuote);
      if(value != null) {
        top.attributes.append(value.toString());
      }
      top.attributes.append(attributeQuote);
    }
    return this;
  }

  public XmlBuilder addAttribute(String name, Object value) {
    return addAttribute(name, value, false);
  }
  
  public XmlBuilder addAttributeRaw(String name, Object value) {
    return addAttributeRaw(name, value, false);
  }

  public XmlBuilder addAttribute(String name, byte value) {
    return addAttribute(name, Byte.toString(value));
  }
  
  public XmlBuilder addAttribute(String name, int value) {
    return addAttribute(name, Integer.toString(value));
  }
  
  public XmlBuilder addAttribute(String name, long value) {
    return addAttribute(name, Long.toString(value));
  }

  public XmlBuilder addAttribute(String name, boolean value) {
    return addAttribute(name, value ? "true" : "false");
  }

  public XmlBuilder addAttribute(String name, float value) {
    return addAttribute(name, Float.toString(value));
  }
  
  public XmlBuilder addAttribute(String name, double value) {
    return addAttribute(name, Double.toString(value));
  }
  
  /**
   * Takes name/value pairs, e.g. ("id", 1, "x", "y"); names use toString and an odd count throws
   * before anything is added.
   */
  public XmlBuilder addAttributes(Object... attributes) {
    if(attributes.length > 0) {
      if((attributes.length % 2) != 0) {
        throw new RuntimeException("Even-sized number of elements in attributes array required.");
      }
      for (int i = 0; i < attributes.length; i += 2) {
        addAttribute(attributes[i].toString(), attributes[i + 1]);
      }
      return this;
    }
    return this;
  }

  public XmlBuilder addAttributesRaw(Object... attributes) {
    if(attributes.length > 0) {
      if((attributes.length % 2) != 0) {
        throw new RuntimeException("Even-sized number of elements in attributes array required.");
      }
      for (int i = 0; i < attributes.length; i += 2) {
        addAttributeRaw(attributes[i].toString(), attributes[i + 1]);
      }
      return this;
    }
    return this;
  }

  /**
   * Text that escapes to an empty string is ignored and does not finish the open start tag. In
   * pretty mode the first text of an element starts a new line indented one level deeper than the
   * tag; later text is appended directly after it.
   */
  public XmlBuilder add(Object data) {
    if(data != null) {
      String content = XmlUtil.escapeXmlData(data.toString());
      if(content.length() > 0) {
        finishOpenTag(false);
        Tag top = tagStack.peek();
        if(prettyFormat && prettyFormatTextContent) {
          if(top.contentSize == 0) {
            buf.append(newLineString);
            indent(tagStack.size());
          }
        }
        buf.append(content);
        top.contentSize += content.length();
      }
    }
    return this;
  }

  public XmlBuilder addRaw(Object data) {
    if(data != null) {
      String content = data.toString();
      if(content.length() > 0) {
        finishOpenTag(false);
        Tag top = tagStack.peek();
        if(prettyFormat && prettyFormatTextContent) {
          if(top.contentSize == 0) {
            buf.append(newLineString);
            indent(tagStack.size());
          }
        }
        buf.append(content);
        top.contentSize += content.length();
      }
    }
    return this;
  }

  /**
   * Unlike add, an empty string still writes an empty CDATA section, and content is not escaped.
   */
  public XmlBuilder addCData(Object data) {
    if(data != null) {
      String content = data.toString();
      // The CDATA section is always written, so the open tag must be finished first
      finishOpenTag(false);
      Tag top = tagStack.peek();
      if(prettyFormat && prettyFormatTextContent) {
        if(top.contentSize == 0) {
          buf.append(newLineString);
          indent(tagStack.size());
        }
      }
      buf.append("<![CDATA[");
      buf.append(content);
      buf.append("]]>");
      top.contentSize += content.length() + 11;
    }
    return this;
  }

  //------------------------------------
  // Private helper methods
  //------------------------------------
  private void addXmlDeclaration() {
    if(!xmlFragment) {
      if(prettyFormat && buf.length() > 0) {
        buf.append(newLineString);
      }
      buf.append("<?xml version='1.0' encoding='" + encoding + "'?>");
    }
    declarationAdded = true;
  }

  private void indent(int count) {
    for (int i = 0; i < count; i++) {
      buf.append(indentString);
    }
  }
  
}
