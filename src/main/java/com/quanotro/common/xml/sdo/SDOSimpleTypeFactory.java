package com.quanotro.common.xml.sdo;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.HelperContext;

/**
 * Factory for common SDO types.
 * 
 */
public class SDOSimpleTypeFactory {

	
	
	
	/** The Constant XML_ELEMENT. */
	public static final String XML_ELEMENT = "xmlElement";

	/** The Constant SDO_NAMESPACE. */
	public static final String SDO_NAMESPACE = "commonj.sdo";

	/** The Constant SDO_NAMESPACE_XML. */
	protected static final String SDO_NAMESPACE_XML = "commonj.sdo/xml";

	/** The Constant TYPE. */
	protected static final String TYPE = "Type";

	private static final String PROP_READONLY = "readOnly";

	private static final String PROP_MANY = "many";

	private static final String PROP_CONTAINMENT = "containment";
	
	private static final String PROP_DEFAULT = "default";


	private static final String PROP_CHANGE_SUMMARY = "changeSummary";
	private static final String PROP_PROPERTY = "property";
	private static final String PROP_PROPERTY_NAME = "name";
	private static final String PROP_PROPERTY_TYPE = "type";

	

	private static final String CHANGE_SUMMARY_TYPE = "ChangeSummaryType";

	/** The Constant SDO_INTEGER_TYPE. */
	public static final String SDO_INTEGER_TYPE = "Integer";

	/** The Constant SDO_DECIMAL_TYPE. */
	public static final String SDO_DECIMAL_TYPE = "Decimal";

	/** The Constant SDO_STRING_TYPE. */
	public static final String SDO_STRING_TYPE = "String";
	
	/** The Constant SDO_DATE_TYPE. */
	public static final String SDO_DATE_TYPE = "Date";

	/** The helper context. */
	protected HelperContext helperContext;

	/** The xml element. */
	protected Property xmlElement;

	/**
	 * Instantiates a new sDO simple type factory.
	 * 
	 * @param helperContext
	 *            the helper context
	 */
	public SDOSimpleTypeFactory(HelperContext helperContext) {
		super();
		this.helperContext = helperContext;
		// The xmlElement open-content property is looked up once per factory and reused for every
		// property that is not a containment property.
		xmlElement = helperContext.getTypeHelper().getOpenContentProperty(
				SDO_NAMESPACE_XML, XML_ELEMENT);
	}

	/**
	 * Creates the property.
	 * 
	 * @param typeDef
	 *            the type def
	 * @param propertyName
	 *            the property name
	 * @param propertyType
	 *            the property type
	 * @param many
	 *            the many
	 */
	public void createProperty(DataObject typeDef, String propertyName,
			Type propertyType, boolean many) {
		createProperty(typeDef, propertyName, propertyType, many, false, false);
	}

	/**
	 * Creates the property.
	 * 
	 * @param typeDef
	 *            the type def
	 * @param propertyName
	 *            the property name
	 * @param propertyType
	 *            the property type
	 * @param many
	 *            the many
	 * @param readOnly
	 *            the read only
	 * @param containment
	 *            the containment
	 */
	private void createProperty(DataObject typeDef, String propertyName,
			Type propertyType, boolean many, boolean readOnly,
			boolean containment) {
		// Creates a nested property definition on a type DataObject; nothing is defined until
		// createType is called.
		DataObject property = typeDef.createDataObject(PROP_PROPERTY);
		property.set(PROP_PROPERTY_NAME, propertyName);
		property.set(PROP_PROPERTY_TYPE, propertyType);
		property.setBoolean(PROP_MANY, many);
		if (readOnly) {
			property.setBoolean(PROP_READONLY, true);
		}
		// Non-containment properties are marked as xml elements.
		if (containment) {
			property.setBoolean(PROP_CONTAINMENT, true);
		} else {
			// Every property that is not a containment property, including those made through the
			// public four-argument overload, is marked as an XML element.
			property.setBoolean(xmlElement, true);
		}
	}

	/**
	 * Adds the change summary.
	 * 
	 * @param typeDef
	 *            the type def
	 */
	public void addChangeSummary(DataObject typeDef) {
		Type changeSummaryType = getSdoType(CHANGE_SUMMARY_TYPE);
		// The change summary property is always single-valued, read-only and a containment
		// property.
		createProperty(typeDef, PROP_CHANGE_SUMMARY, changeSummaryType, false,
				true, true);
	}

	/**
	 * Gets the sdo type.
	 * 
	 * @param sdoTypeName
	 *            the sdo type name
	 * @return the sdo type
	 */
	public Type getSdoType(String sdoTypeName) {
		return getSdoType(sdoTypeName, null);
	}

	/**
	 * Gets the sdo type.
	 * 
	 * @param sdoTypeName
	 *            the sdo type name
	 * @param uri
	 *            the uri
	 * @return the sdo type
	 */
	public Type getSdoType(String sdoTypeName, String uri) {
		// A null uri falls back to the commonj.sdo namespace, so the built-in types resolve
		// without an explicit uri.
		Type sdoType = helperContext.getTypeHelper().getType(getUri(uri),
				sdoTypeName);
		return sdoType;
	}

	/**
	 * Gets the integer type.
	 * 
	 * @return the integer type
	 */
	public Type getIntegerType() {
		return getSdoType(SDO_INTEGER_TYPE);
	}

	/**
	 * Gets the decimal type.
	 * 
	 * @return the decimal type
	 */
	public Type getDecimalType() {
		return getSdoType(SDO_DECIMAL_TYPE);
	}

	/**
	 * Gets the string type.
	 * 
	 * @return the string type
	 */
	public Type getStringType() {
		return getSdoType(SDO_STRING_TYPE);
	}

	/**
	 * Gets the date type.
	 * 
	 * @return the date type
	 */
	public Type getDateType() {
		return getSdoType(SDO_DATE_TYPE);
	}


	/**
	 * Creates the constant property.
	 * 
	 * @param typeDef
	 *            the type def
	 * @param propertyName
	 *            the property name
	 * @param propertyType
	 *            the property type
	 * @param value
	 *            the value
	 */
	public void createConstantProperty(DataObject typeDef, String propertyName,
			Type propertyType, Object value) {
		DataObject property = typeDef.createDataObject(PROP_PROPERTY);
		property.set(PROP_PROPERTY_NAME, propertyName);
		property.set(PROP_PROPERTY_TYPE, propertyType);
		property.setBoolean(PROP_MANY, false);
		property.setBoolean(PROP_READONLY, true);
		// The constant is held as the property's default value and made read-only, so instances
		// carry it without setting it.
		property.set(PROP_DEFAULT, value);
	}

	/**
	 * Creates the type.
	 * 
	 * @param dataObject
	 *            the data object
	 * @return the type
	 */
	public Type createType(DataObject dataObject) {
		// Registers the type with this helper context; properties added to the DataObject after
		// this call are not part of the defined type.
		return helperContext.getTypeHelper().define(dataObject);
	}

	/**
	 * Gets the uri.
	 * 
	 * @param uri
	 *            the uri
	 * @return the uri
	 */
	public String getUri(String uri) {
		return uri == null ? SDO_NAMESPACE : uri;
	}

	
}
