/*
 * Describes one attribute by its name, a required flag and a typed default value. Each of the four
 * overloaded constructors sets the type code from the Java type of the value passed. It fills only
 * the matching default field, so the other three keep their initial values (0, null, false, 0.0),
 * and a caller should check getType before choosing a getter.
 */
package jp.drarelor.tarp.desktop.config.xml;

public class AttrDef{
	public static final int INTEGER = 1;
	public static final int DOUBLE  = 2;
	public static final int STRING  = 3;
	public static final int BOOLEAN  = 4;
	private int iType;
	private String sName;
	private boolean bReq;
	private int iDefaultValue;
	private String sDefaultValue;
	private double dDefaultValue;
	private boolean bDefaultValue;
	public AttrDef(String name, int value , boolean required){
		iType = INTEGER;
		sName = name;
		iDefaultValue = value;
		bReq = required;
	}
	public AttrDef(String name, String value , boolean required){
		iType = STRING;
		sName = name;
		sDefaultValue = value;
		bReq = required;
	}
	public AttrDef(String name, boolean value , boolean required){
		iType = BOOLEAN;
		sName = name;
		bDefaultValue = value;
		bReq = required;
	}
	public AttrDef(String name, double value , boolean required){
		iType = DOUBLE;
		sName = name;
		dDefaultValue = value;
		bReq = required;
	}
	public String getName(){
		return(sName);
	}
	public int getInteger(){
		return(iDefaultValue);
	}
	public String getString(){
		return(sDefaultValue);
	}
	public boolean getBoolean(){
		return(bDefaultValue);
	}
	public double getDouble(){
		return(dDefaultValue);
	}
	public boolean isRequired(){
		return(bReq);
	}
	public int getType(){
		return(iType);
	}
	/**
	 * Prints all four defaults whatever the type. For example, new AttrDef("w", "x", true) gives
	 * w:0:x:false:0.0:true:3.
	 */
	public String toString(){
		return(getName() + ":" + getInteger() + ":" + getString() + ":" + getBoolean() + ":" + getDouble() + ":" + isRequired() + ":" + getType());
	}
}
