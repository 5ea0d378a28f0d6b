package de.ei.commons.xml.schema;

import com.sun.xml.xsom.XSAttributeDecl;
import com.sun.xml.xsom.XSAttributeUse;
import com.sun.xml.xsom.XSComplexType;
import com.sun.xml.xsom.XSContentType;
import com.sun.xml.xsom.XSFacet;
import com.sun.xml.xsom.XSModelGroup;
import com.sun.xml.xsom.XSParticle;
import com.sun.xml.xsom.XSRestrictionSimpleType;
import com.sun.xml.xsom.XSSimpleType;
import com.sun.xml.xsom.XSTerm;
import com.sun.xml.xsom.XSType;

import java.util.ArrayList;

/**
 * This class is part of the SchemaReader and extracts information 
 * about the referenced type. A XSType is either a XSSimpleType 
 * or a XSComplexType. SimpleTypes are always leafs in the XML-Schema
 * type hierarchy. ComplexTypes provide more complex structure and 
 * contain attributes and nested content models. The contents are grouped
 * in model groups.
 * 
 * The SchemaTypeProcessor extracts the annotation of the referenced type,
 * its type name, enumeration values and attributes, and the model group
 * of structured content.
 *
 * @see SchemaReader
 * @see EISchemaAttribute
 *
 */
public class SchemaTypeProcessor {
	private final EIAnnotationTree annotation;
	private XSModelGroup group;
	private String typeName;
	/**
	 * Stays null until the first enumeration facet is found, so callers must handle null.
	 */
	private ArrayList<EIEnumValue> enumeration;
	private ArrayList<EISchemaAttribute> attributes;
	
	/**
	 * Create the SchemaTypeProcessor for the given type.
	 *
	 * @param type
	 *            The referenced type
	 * @throws	SchemaReader.UnsupportedSchemaComponentException
	 * 			When an unsupported component's found.
	 */
	protected SchemaTypeProcessor(XSType type)
			throws SchemaReader.UnsupportedSchemaComponentException {
		annotation = SchemaReader.extractAnnotation(type);
		processGivenTypeAsComplexType(type);
		// Only one of the two steps does any work, since each returns early unless the type is of
		// its kind. A complex type with simple content takes its type name and enumeration from
		// its content type.
		processGivenTypeAsSimpleType(type);
	}
	
	private void processGivenTypeAsComplexType(XSType type)
			throws SchemaReader.UnsupportedSchemaComponentException {
		
		// Abort if there's no complex type
		if(!type.isComplexType()) return;
		
		XSComplexType complexType = type.asComplexType();
		for(XSAttributeUse au : complexType.getAttributeUses()) {
			processAttribute(au.getDecl());
		}
		
		// ContentType indicates different kinds of elements stored as 
		// its content in a ModelGroup- or a simple type variable
		XSContentType contentType = complexType.getContentType();
		XSParticle particle = contentType.asParticle();
		if(particle != null) {
			XSTerm pterm = particle.getTerm();
			// Any other term, such as an element declaration, wildcard or group reference, is
			// rejected rather than ignored.
			if(pterm.isModelGroup()) {
				group = pterm.asModelGroup();
			} else 
				throw new SchemaReader.UnsupportedSchemaComponentException(
						pterm.toString());
		} else {
			// Process content type (not instantiated type!) as 
			// SimpleType to get its type name and enumeration values.
			processExposedSimpleType(contentType.asSimpleType());
		}
	}
	
	private void processGivenTypeAsSimpleType(XSType type) {
		if(!type.isSimpleType()) return;
		processExposedSimpleType(type.asSimpleType());
	}
	
	private void processExposedSimpleType(XSSimpleType simpleType) {
		if(simpleType == null) return;
		this.typeName = simpleType.getName();
		if(simpleType.isRestriction()) {
			XSRestrictionSimpleType rst = simpleType.asRestriction();
			// Only facets declared on this restriction step are read, so enumerations inherited
			// from the base type are not collected.
			for(XSFacet facet : rst.getDeclaredFacets()) {
				if(facet.getName().equals(XSFacet.FACET_ENUMERATION)) {
					EIAnnotationTree annTree = 
						SchemaReader.extractAnnotation(facet);
					if(enumeration == null) {
						enumeration = new ArrayList<EIEnumValue>();
					}
					EIEnumValue ev = new EIEnumValue(facet.getValue().toString());
					ev.setAnnotation(annTree);
					enumeration.add(ev);
				}
			}
		}
	}
	
	private void processAttribute(XSAttributeDecl att)
	 throws SchemaReader.UnsupportedSchemaComponentException {
		EIAnnotationTree annTree = SchemaReader.extractAnnotation(att);
		// The list is created before the nested processor runs, so if that throws, the list is
		// left empty rather than null.
		if(attributes == null) {
			attributes = new ArrayList<EISchemaAttribute>();
		}
		// The recursion ends here because attribute types are simple types. The nested processor
		// only runs its simple-type branch and never reaches this method again.
		SchemaTypeProcessor tp = 
			new SchemaTypeProcessor(att.getType());
		EISchemaAttribute sa = new EISchemaAttribute(att.getName());
		sa.setTypeName(tp.getTypeName());
		// Receives null when the attribute type declares no enumeration facets.
		sa.addEnumValues(tp.getEnumeration());
		sa.setAnnotation(annTree);
		attributes.add(sa);
	}
	
	/**
	 * True only for complex types whose content particle is a model group.
	 */
	protected boolean isStructuredElement() {
		if(group == null) return false; 
		return true;
	}
	protected XSModelGroup getModelGroup() {return this.group;}
	protected String getTypeName() {return this.typeName;}
	protected EIAnnotationTree getAnnotation() {return this.annotation;}
	protected ArrayList<EIEnumValue> getEnumeration() {return this.enumeration;}
	protected ArrayList<EISchemaAttribute> getAttributes() {return this.attributes;}
}
