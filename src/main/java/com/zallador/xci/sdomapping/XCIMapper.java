package com.zallador.xci.sdomapping;

import com.zallador.xci.sdomapping.utils.Utils;

import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;
import commonj.sdo.helper.DataHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Copies values between two DataObjects along the linked MappingHandler trees. Each node stands
 * for the property named by its path segment, less any prefix; the root node of each tree stands
 * for the DataObject itself.
 */
public class XCIMapper {
	private int mappingType = 1;

	/**
	 * 1 (outbound) walks the source tree and pushes each value to the target nodes linked to it;
	 * 2 (inbound) walks the target tree and pulls each value from the source nodes linked to it.
	 */
	public void setMappingType(int mappingType) {
		this.mappingType = mappingType;
	}

	public void transform(DataObject src, DataObject dest, MappingItem sourceRoot, MappingItem targetRoot) throws XCITransformException {
		transform(src, dest, mappingType == 2 ? targetRoot : sourceRoot);
	}

	private void transform(DataObject src, DataObject dest, MappingItem mappingItem) throws XCITransformException {
		for (int i=0;i<mappingItem.countChild();i++) {
			MappingItem mItem = mappingItem.getChild(i);
			if (mItem.isMapped()) {
				MappingItem[] linked = mItem.getTargetMappingItems();
				for (int k=0;k<linked.length;k++) {
					if (mappingType == 2) {
						copy(src, linked[k].getPath(), dest, mItem.getPath());
					} else {
						copy(src, mItem.getPath(), dest, linked[k].getPath());
					}
				}
			}
			transform(src, dest, mItem);
		}
	}

	/**
	 * Copies the value at srcPath of src to destPath of dest. Both paths start with the root's
	 * name, which is skipped.
	 */
	private void copy(DataObject src, String srcPath, DataObject dest, String destPath) throws XCITransformException {
		List values = new ArrayList();
		collect(src, Utils.getRawPath(srcPath).split("/"), 1, srcPath, values);
		write(dest, Utils.getRawPath(destPath).split("/"), 1, destPath, values);
	}

	/**
	 * Adds the values at segments[index..] of obj to values: one for each item of every
	 * many-valued property on the way, null where nothing is set.
	 */
	private void collect(DataObject obj, String[] segments, int index, String path, List values) throws XCITransformException {
		Property property = getProperty(obj, segments[index], path);
		if (index == segments.length - 1) {
			values.add(obj.isSet(property) ? obj.get(property) : null);
		} else if (property.isMany()) {
			Iterator itr = obj.getList(property).iterator();
			while (itr.hasNext()) {
				collect((DataObject) itr.next(), segments, index + 1, path, values);
			}
		} else {
			DataObject child = obj.getDataObject(property);
			if (child != null) {
				collect(child, segments, index + 1, path, values);
			} else {
				values.add(null);
			}
		}
	}

	/**
	 * Sets the values at segments[index..] of obj, creating the DataObjects missing on the way.
	 * The first many-valued property on the way takes one value an item, in order, its items
	 * created as needed; without one, the last value set stays.
	 */
	private void write(DataObject obj, String[] segments, int index, String path, List values) throws XCITransformException {
		Property property = getProperty(obj, segments[index], path);
		if (index == segments.length - 1) {
			for (int k=0;k<values.size();k++) {
				if (values.get(k) != null) {
					obj.set(property, convert(property.getType(), values.get(k)));
				}
			}
		} else if (property.isMany()) {
			List items = obj.getList(property);
			for (int k=0;k<values.size();k++) {
				if (values.get(k) == null) {
					continue;
				}
				while (items.size() <= k) {
					obj.createDataObject(property);
				}
				write((DataObject) items.get(k), segments, index + 1, path, Collections.singletonList(values.get(k)));
			}
		} else if (Collections.frequency(values, null) < values.size()) {
			DataObject child = obj.getDataObject(property);
			if (child == null) {
				child = obj.createDataObject(property);
			}
			write(child, segments, index + 1, path, values);
		}
	}

	private Property getProperty(DataObject obj, String name, String path) throws XCITransformException {
		Property property = obj.getInstanceProperty(name);
		if (property == null) {
			throw new XCITransformException(new IllegalArgumentException("No property " + name + " of type "
					+ obj.getType().getName() + " on path " + path));
		}
		return property;
	}

	/**
	 * The value as the instance class of a data type, converted by DataHelper where it differs;
	 * a list is converted item by item.
	 */
	private Object convert(Type type, Object value) {
		if (value instanceof List) {
			List list = new ArrayList();
			Iterator itr = ((List) value).iterator();
			while (itr.hasNext()) {
				list.add(convert(type, itr.next()));
			}
			return list;
		}
		if (!type.isDataType() || type.getInstanceClass() == null || type.getInstanceClass().isInstance(value)) {
			return value;
		}
		return DataHelper.INSTANCE.convert(type, value);
	}
}
