package model.architecture;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Element;

/**
 * Logical failure function of an architecture component part: a term of names joined by the operators
 * '&amp;', '|', '!' and parentheses, held as its text. Within its component the names are written plain; qualified,
 * each name is preceded by the context (the component name) and a dot.
 */
public final class LogicFailFunction {

	/**
	 * A name within the term.
	 */
	private static final Pattern namePattern = Pattern.compile("[A-Za-z_][A-Za-z_0-9]*");

	/**
	 * Copy constructor.
	 * @param prototype the function to copy
	 */
	public LogicFailFunction(LogicFailFunction prototype) {
		context = prototype.context;
		term = prototype.term;
	}

	private LogicFailFunction(String context, String term) {
		this.context = context;
		this.term = term;
	}

	/**
	 * Reads a failure function from its xml element.
	 * @param context the context of the function: the name of the owning component
	 * @param mfFailFunction the element, whose text is the term
	 * @param qualified true if the names in the element are qualified by the context
	 * @return the function, or null if the element holds no term
	 */
	static LogicFailFunction fromXmlElement(String context, Element mfFailFunction, boolean qualified) {
		String text = mfFailFunction.getTextTrim();
		if(text.isEmpty())
			return null;
		if(qualified)
			text = text.replace(context + ".", "");
		return new LogicFailFunction(context, text);
	}

	/**
	 * Builds the xml element of the function, as fromXmlElement reads it.
	 * @param qualified true to qualify the names by the context
	 * @return the element, or null if the function has no term
	 */
	Element toXmlElement(boolean qualified) {
		if(term.isEmpty())
			return null;
		Element e = new Element("outputFailFunction", CArchitecture.ARCHNS);
		e.setText(toString(qualified));
		return(e);
	}

	/**
	 * @param qualified true to qualify the names by the context
	 * @return the term
	 */
	public String toString(boolean qualified) {
		if(!qualified)
			return term;
		return namePattern.matcher(term).replaceAll(Matcher.quoteReplacement(context) + ".$0");
	}

	/**
	 * The context the names of the term belong to.
	 */
	private final String context;
	/**
	 * The term, with plain names.
	 */
	private final String term;
}
