package belsatec.uikit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text field whose text can be limited to a maximum length.
 */
public class RxTextField extends JTextField {

	private int m_MaxLength = -1;

	public RxTextField(int columns, int hAlign) {
		super(columns);
		setHorizontalAlignment(hAlign);
		setDocument(new PlainDocument() {
			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str != null && m_MaxLength >= 0 && getLength() + str.length() > m_MaxLength)
					str = str.substring(0, Math.max(0, m_MaxLength - getLength()));
				super.insertString(offs, str, a);
			}
		});
	}

	/** Longer input is cut to this many characters; a negative value means no limit. */
	public void setMaxLength(int maxLength) {
		m_MaxLength = maxLength;
	}
}
