/*
 * Tests how the shared MappingRegistry loads mappings into a ProjectRegistry. It covers mappings
 * read from a stream and linked into source and target trees, the choice of a mapping by operation
 * with a fallback to the first one, and a file being dropped and read again once its modification
 * time changes.
 */
package com.zallador.xci.sdomapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zallador.xci.sdomapping.config.MapItem;
import com.zallador.xci.sdomapping.config.MappingInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class MappingRegistryTest {
	private MappingRegistry registry = MappingRegistry.getRegistryInstance();

	@Test
	public void streamLoadLinksTwoSourcesOntoOneTarget() {
		String mapping = "<mapping type='1'><source name='person'/><target name='customer'/>"
				+ "<map sourcepath='person/first' destinationpath='customer/name'/>"
				+ "<map sourcepath='person/last' destinationpath='customer/name'/></mapping>";
		// Loads from a stream under the key "key", with no operation name.
		ProjectRegistry project = registry.load("stream", "key", new ByteArrayInputStream(mapping.getBytes()), null);
		MappingInfo info = project.getMappingInfo("key");
		// Two map entries onto the same destination are grouped under it, in file order.
		assertEquals(Arrays.asList("person/first", "person/last"), ((MapItem) info.getMapItemsMap().get("customer/name")).getSourcePath());
		// The target node name links to both source nodes, in file order, and each node's property
		// is its path segment less the prefix.
		MappingItem name = project.getMappingHandler("key").getTargetTree().firstChild().getMappingItem("name");
		assertEquals(2, name.getTargetMappingItems().length);
		assertEquals("last", name.getTargetMappingItems()[1].getProperty());
		MappingItem first = project.getMappingHandler("key").getSourceTree().firstChild().getMappingItem("first");
		assertEquals("name", first.getTargetMappingItems()[0].getProperty());

		// A stream load has no file behind it, so it counts as not read from a file, yet its info
		// stays available.
		assertFalse(info.isFileAccess());
		assertFalse(project.isMappingRead("key"));
		assertNotNull(project.getMappingInfo("key"));
	}

	@Test
	public void mappingChosenByOperation() throws Exception {
		// The operation "lookup" selects that mapping. Extracting again with an unknown operation
		// falls back to the first mapping, createCustomer.
		ProjectRegistry project = registry.load("operation", MapperTest.R + "request.xml", "lookup");
		assertEquals("lookup", project.getMappingInfo(MapperTest.R + "request.xml").getDestTypeName());
		project.extractMappingInfo(MapperTest.R + "request.xml", "unknown");
		assertEquals("createCustomer", project.getMappingInfo(MapperTest.R + "request.xml").getDestTypeName());
	}

	@Test
	public void changedFileIsReadAgain() throws Exception {
		File file = File.createTempFile("mapping", ".xml");
		file.deleteOnExit();
		Files.writeString(file.toPath(), Files.readString(new File(MapperTest.R + "response.xml").toPath()));
		ProjectRegistry project = registry.load("changed", file.getPath(), null);
		assertTrue(project.isMappingRead(file.getPath()));
		assertTrue(project.getMappingInfo(file.getPath()).isFileAccess());

		// Moving the file's modification time makes it differ from the recorded one. The mapping
		// then counts as unread and its cached info and handler are gone until extractMappingInfo
		// reads the file again.
		file.setLastModified(file.lastModified() - 10000);
		assertFalse(project.isMappingRead(file.getPath()));
		assertNull(project.getMappingInfo(file.getPath()));
		assertNull(project.getMappingHandler(file.getPath()));
		project.extractMappingInfo(file.getPath(), null);
		assertTrue(project.isMappingRead(file.getPath()));
	}
}
