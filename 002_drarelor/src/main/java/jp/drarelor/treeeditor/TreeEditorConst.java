/*
 * Integer codes 0 to 11 for node mark styles, and a formatter array whose index matches each code,
 * so FORMATTA[code] gives that style's formatter. For example, FORMATTA[UCA] is FORMATTA[5], which
 * is a UCAFormatta. Adding a code means adding its formatter at the same position.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.formatta.AstaFormatta;
import jp.drarelor.treeeditor.formatta.BraNumberFormatta;
import jp.drarelor.treeeditor.formatta.LCAFormatta;
import jp.drarelor.treeeditor.formatta.MinusFormatta;
import jp.drarelor.treeeditor.formatta.NumberFormatta;
import jp.drarelor.treeeditor.formatta.NumberSectionFormatta;
import jp.drarelor.treeeditor.formatta.ParagraphFormatta;
import jp.drarelor.treeeditor.formatta.PlusFormatta;
import jp.drarelor.treeeditor.formatta.SectionFormatta;
import jp.drarelor.treeeditor.formatta.SubSectionFormatta;
import jp.drarelor.treeeditor.formatta.SubSubSectionFormatta;
import jp.drarelor.treeeditor.formatta.UCAFormatta;

/**
 * 
 * Constants for Tree Editor
 * 
 */
public class TreeEditorConst
{
	public static final int
		PARAGRAPH = 0,
		NUMBER_SECTION = 1,
		SECTION = 2,
		SUB_SECTION = 3,
		SUB_SUB_SECTION = 4,
		UCA = 5,
		LCA = 6,
		PLUS = 7,
		MINUS = 8,
		ASTA = 9,
		NUMBER = 10,
		BRA_NUMBER = 11;

	public static final int NODE_WIDTH = 32;
	public static final String SELECTED_NODE = "SELECTED_NODE";
	
	public static final MarkFormatta[] FORMATTA;
	
	static
	{
		// The order must follow the codes above exactly, because lookups index this array by code.
		FORMATTA =
			new MarkFormatta[] {
				new ParagraphFormatta(),
				new NumberSectionFormatta(),
				new SectionFormatta(),
				new SubSectionFormatta(),
				new SubSubSectionFormatta(),
				new UCAFormatta(),
				new LCAFormatta(),
				new PlusFormatta(),
				new MinusFormatta(),
				new AstaFormatta(),
				new NumberFormatta(),
				new BraNumberFormatta(),
			};
	}
}
