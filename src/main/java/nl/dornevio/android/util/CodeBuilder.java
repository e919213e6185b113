/*
 * Accumulates generated text in a StringBuilder while tracking an indentation level and a cached
 * prefix string for that level. Subclasses write into buf; indent, outdent and setIndentLevel keep
 * indentLevel and currentIndentString in step, and addIndentation copies that prefix into the
 * buffer. The protected checkBlockOpen and checkBlockClose helpers change the level automatically
 * when the buffer ends with the block-open string or a line starts with the block-close string,
 * but only while pretty formatting and automatic block handling are both on.
 */
package nl.dornevio.android.util;

public abstract class CodeBuilder
{
    protected String newLineString = "\n";
    protected String indentString = "  ";
    /**
     * Holds indentString repeated indentLevel times, so addIndentation does not rebuild the prefix
     * for every line.
     */
    protected StringBuilder currentIndentString = new StringBuilder(32);
    protected int indentLevel = 0;

    protected boolean prettyFormat = true;
    protected boolean autoBlockOpenClose = true;
    protected String blockOpenString = "{";
    protected String blockCloseString = "}";

    protected boolean generateComments = true;
    protected StringBuilder buf;
    
    public CodeBuilder()
    {
    	buf = new StringBuilder(4096);
    }
    
    /**
     * 
     * @param initialCapacity
     */
    public CodeBuilder(int initialCapacity)
    {
    	buf = new StringBuilder(initialCapacity);
    }
    
    @Override
	public String toString()
    {
        return buf.toString();
    }
    
    public int getLength()
    {
    	return buf.length();
    }
    
    public CodeBuilder clear()
    {
    	// Only the text is discarded; the indentation level and every setting keep their values.
    	buf.setLength(0);
    	return this;
    }
    
    public String getNewLineString()
    {
        return newLineString;
    }
    
    public void setNewLineString(String newLineString)
    {
        this.newLineString = newLineString;
    }
    
    public String getIndentString()
    {
        return indentString;
    }
    
    /**
     * Changing this while indented leaves currentIndentString built from the old string; call
     * setIndentLevel afterwards to rebuild it.
     */
    public void setIndentString(String indentString)
    {
        this.indentString = indentString;
    }

    public int getIndentLevel()
    {
        return indentLevel;
    }

    /**
     * Sets the counter and rebuilds currentIndentString to match it.
     */
    public void setIndentLevel(int indentLevel)
    {
        this.indentLevel = indentLevel;
        currentIndentString.setLength(0);
        for (int i = 0; i < indentLevel; i++)
        {
            currentIndentString.append(indentString);
        }
    }

    public void setPrettyFormatting(boolean prettyFormat)
    {
        this.prettyFormat = prettyFormat;
    }

    public boolean getPrettyFormatting()
    {
        return prettyFormat;
    }

    public boolean isAutoBlockOpenClose()
	{
		return autoBlockOpenClose;
	}

	public void setAutoBlockOpenClose(boolean autoBlockOpenClose)
	{
		this.autoBlockOpenClose = autoBlockOpenClose;
	}

	public boolean isGenerateComments()
    {
        return generateComments;
    }

    public void setGenerateComments(boolean generateComments)
    {
        this.generateComments = generateComments;
    }

    public String getBlockOpenString()
	{
		return blockOpenString;
	}

	public void setBlockOpenString(String blockOpenString)
	{
		this.blockOpenString = blockOpenString;
	}

	public String getBlockCloseString()
	{
		return blockCloseString;
	}

	public void setBlockCloseString(String blockCloseString)
	{
		this.blockCloseString = blockCloseString;
	}

	public CodeBuilder indent()
    {
        indentLevel++;
        currentIndentString.append(indentString);
        return this;
    }

    public CodeBuilder outdent()
    {
        indentLevel--;
        // Truncation assumes each level added exactly one indentString: with "  " at level 3 the
        // prefix is 6 chars, and outdent leaves level 2 with 4. At level zero the length would go
        // negative and setLength throws.
        currentIndentString.setLength(indentLevel * indentString.length());
        return this;
    }
    
    public CodeBuilder addIndentation()
    {
        buf.append(currentIndentString);
        return this;
    }

	protected void checkBlockOpen()
	{
		if (prettyFormat && autoBlockOpenClose && blockOpenString != null)
        {
            // The length check keeps the substring in range when the buffer is shorter than the
            // open string.
            if (buf.length() >= blockOpenString.length())
            {
                // With "{" as the open string, a buffer ending in "if (x) {" indents, so the lines
                // that follow sit one level deeper.
                String end = buf.substring(buf.length() - blockOpenString.length(), buf.length());
                if (end.equals(blockOpenString))
                {
                    indent();
                }
            }
        }
	}

	protected void checkBlockClose(String line)
	{
		if (prettyFormat && autoBlockOpenClose)
        {
            // Trimming lets a close string preceded by spaces still count, so "  }" outdents once.
            if (line.trim().startsWith(blockCloseString))
            {
                outdent();
            }
        }
	}

}
