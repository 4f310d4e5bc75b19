package belsatec.ui;

import javax.swing.Icon;

import romexis_laf.ImageFactory;

/**
 * The levels dialog; here only its arrow icons, which GradientPanel's preset button shows.
 */
public class LevelsDlg {

	public static Icon m_ArrowDown = ImageFactory.loadIcon(LevelsDlg.class.getResource("i_levels_arrow_down.png"));
	public static Icon m_ArrowDownH = ImageFactory.loadIcon(LevelsDlg.class.getResource("i_levels_arrow_down_h.png"));
}
