/*
 * Tests Mapper end to end on the sample WSDLs and mapping files. It covers
 * DataObject-to-DataObject transforms loaded by path and by URL, executeMapping for requests and
 * responses in document and rpc style, how errors are wrapped, and the unloading of projects.
 * Projects live in the shared MappingRegistry, so each test uses its own project names. The
 * exception is clearUnloadsProjects, which reloads one on purpose.
 */
package com.zallador.xci.sdomapping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.DataObject;
import commonj.sdo.impl.HelperProviderImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MapperTest {
	static final String R = "src/test/resources/";
	private static TypeRegistry types;

	@BeforeClass
	public static void defineTypes() throws Exception {
		// Both WSDLs are explored into one project, so its TypeRegistry holds the urn:crm and
		// urn:erp types that person() and customer() need.
		ProjectRegistry registry = new ProjectRegistry("types");
		registry.exploreWsdl(R + "crm.wsdl");
		registry.exploreWsdl(R + "erp.wsdl");
		types = registry.getSDORegistry();
	}

	private DataObject person() throws Exception {
		// Loads the sample person document as a DataObject typed by that registry.
		return HelperProviderImpl.xmlHelper(types).load(new FileInputStream(R + "person.xml")).getRootObject();
	}

	private DataObject customer() {
		// Creates an empty createCustomer object, the target of the transforms.
		return HelperProviderImpl.dataFactory(types).create("urn:erp", "createCustomer");
	}

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed because the assertions use getLocalName and
		// getElementsByTagNameNS. Those give null or no match on a document parsed without it.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	/**
	 * Checks what the request mapping yields: fullName, and three locations whose first town is
	 * Oslo and third is Tromso.
	 */
	private void assertCustomer(DataObject customer) {
		assertEquals("Ann Lee", customer.getString("fullName"));
		List locations = customer.getList("location");
		assertEquals(3, locations.size());
		assertEquals("Oslo", ((DataObject) locations.get(0)).getString("town"));
		assertEquals("Tromso", ((DataObject) locations.get(2)).getString("town"));
	}

	@Test
	public void transformByPathOutboundAndByUrlInbound() throws Exception {
		DataObject customer = customer();
		// An outbound transform, with the mapping loaded from a file path.
		new Mapper().transform("transformPath", R + "request.xml", person(), customer);
		assertCustomer(customer);
		assertEquals(42, customer.getInt("years"));

		File inbound = File.createTempFile("inbound", ".xml");
		inbound.deleteOnExit();
		// A copy of the request mapping with type 1 turned into 2, making it inbound. It is then
		// loaded through a file URL.
		Files.writeString(inbound.toPath(), Files.readString(new File(R + "request.xml").toPath()).replace("type=\"1\"", "type=\"2\""));
		DataObject person = person();
		// With age unset, collect yields null for it and write skips nulls, so years stays unset
		// on the customer.
		person.unset("age");
		customer = customer();
		new Mapper().transform("transformUrl", inbound.toURI().toURL(), person, customer);
		// A mapping loaded by URL is cached under the URL's string form.
		assertEquals(2, MappingRegistry.getRegistryInstance().getProjectRegistry("transformUrl").getMappingInfo(inbound.toURI().toURL().toString()).getMappingType());
		assertCustomer(customer);
		assertFalse(customer.isSet("years"));
	}

	@Test
	public void transformErrors() throws Exception {
		try {
			new Mapper().transform("transformNull", R + "request.xml", null, customer());
			fail();
		} catch (XCITransformException e) {
			// The null-source message sits two causes deep under the thrown exception.
			assertEquals("Source DataObject is NULL", e.getCause().getCause().getMessage());
		}
		try {
			// A WSDL given as the mapping file holds no mapping element, so the reader's
			// IllegalArgumentException arrives wrapped.
			new Mapper().transform("transformNoMapping", R + "crm.wsdl", person(), customer());
			fail();
		} catch (XCITransformException e) {
			assertTrue(e.getCause() instanceof IllegalArgumentException);
		}
		// The nickname property doesn't exist on person, so the transform fails. The wrapped
		// cause's text, path included, becomes the exception's message.
		String mapping = "<mapping type='1'><source name='person'/><target name='createCustomer'/>"
				+ "<map sourcepath='person/nickname' destinationpath='createCustomer/fullName'/></mapping>";
		File unknownPath = File.createTempFile("unknownPath", ".xml");
		unknownPath.deleteOnExit();
		Files.writeString(unknownPath.toPath(), mapping);
		try {
			new Mapper().transform("transformUnknownPath", unknownPath.getPath(), person(), customer());
			fail();
		} catch (XCITransformException e) {
			assertTrue(e.getMessage().contains("person/nickname"));
		}
	}

	@Test
	public void clearUnloadsProjects() throws Exception {
		Mapper mapper = new Mapper();
		MappingRegistry registry = MappingRegistry.getRegistryInstance();
		mapper.transform("clearA", R + "request.xml", person(), customer());
		mapper.transform("clearB", R + "request.xml", person(), customer());
		// clear(name) unloads one project and clear() unloads the rest. A later transform under a
		// cleared name loads that project again and still maps correctly.
		mapper.clear("clearA");
		assertNull(registry.getProjectRegistry("clearA"));
		assertNotNull(registry.getProjectRegistry("clearB"));
		mapper.clear();
		assertNull(registry.getProjectRegistry("clearB"));
		DataObject customer = customer();
		mapper.transform("clearA", R + "request.xml", person(), customer);
		assertNotNull(registry.getProjectRegistry("clearA"));
		assertCustomer(customer);
	}

	@Test
	public void executeMappingRequestDocumentLiteral() throws Exception {
		Mapper mapper = new Mapper();
		// The second pass runs on the same mapper and cached project, and must give the same
		// document.
		for (int i=0;i<2;i++) {
			Document srcDoc = parse(Files.readString(new File(R + "person.xml").toPath()));
			Document result = (Document) mapper.executeMapping("requestDoc", R + "crm.wsdl", R + "erp.wsdl", "createCustomer", R + "request.xml", srcDoc);
			Element root = result.getDocumentElement();
			assertEquals("urn:erp", root.getNamespaceURI());
			assertEquals("createCustomer", root.getLocalName());
			assertEquals("Ann Lee", root.getElementsByTagNameNS("urn:erp", "fullName").item(0).getTextContent());
			assertEquals("42", root.getElementsByTagNameNS("urn:erp", "years").item(0).getTextContent());
			assertEquals(3, root.getElementsByTagNameNS("urn:erp", "town").getLength());
		}
	}

	@Test
	public void executeMappingRequestRpc() throws Exception {
		Document srcDoc = parse("<person xmlns='urn:crm'><name>Bo</name></person>");
		// The rpc lookup request comes out as a document whose root is the id element in urn:erp,
		// holding the mapped name.
		Element root = ((Document) new Mapper().executeMapping("requestRpc", R + "crm.wsdl", R + "erp.wsdl", "lookup", R + "request.xml", srcDoc)).getDocumentElement();
		assertEquals("urn:erp", root.getNamespaceURI());
		assertEquals("id", root.getLocalName());
		assertEquals("Bo", root.getTextContent());

		// an rpc response with an element part on the same mapper first
		Mapper mapper = new Mapper();
		mapper.executeMapping("requestParts", R + "erp.wsdl", R + "crm.wsdl", "register", R + "response.xml",
				parse("<createCustomerResponse xmlns='urn:erp'><customerId>C-7</customerId></createCustomerResponse>"), parse("<person xmlns='urn:crm'/>"));
		srcDoc = parse(Files.readString(new File(R + "person.xml").toPath()));
		// The locate request's root is named after the operation. Its id part is unqualified,
		// while town stays in urn:erp.
		root = ((Document) mapper.executeMapping("requestParts", R + "crm.wsdl", R + "erp.wsdl", "locate", R + "request.xml", srcDoc)).getDocumentElement();
		assertEquals("locate", root.getLocalName());
		assertEquals("Ann Lee", root.getElementsByTagName("id").item(0).getTextContent());
		assertEquals("Tromso", root.getElementsByTagNameNS("urn:erp", "town").item(0).getTextContent());
	}

	@Test
	public void executeMappingResponse() throws Exception {
		Document response = parse("<r:createCustomerResponse xmlns:r='urn:erp'><r:customerId>C-7</r:customerId></r:createCustomerResponse>");
		Document destDoc = parse("<person xmlns='urn:crm'><name>Ann Lee</name><age>42</age></person>");
		Mapper mapper = new Mapper();
		// The response is merged into the existing person document: customerId lands in id, while
		// the name and age already there are kept.
		Element root = ((Document) mapper.executeMapping("response", R + "erp.wsdl", R + "crm.wsdl", "register", R + "response.xml", response, destDoc)).getDocumentElement();
		assertEquals("person", root.getLocalName());
		assertEquals("C-7", root.getElementsByTagNameNS("urn:crm", "id").item(0).getTextContent());
		assertEquals("Ann Lee", root.getElementsByTagNameNS("urn:crm", "name").item(0).getTextContent());
		assertEquals("42", root.getElementsByTagNameNS("urn:crm", "age").item(0).getTextContent());

		// a multi-part rpc output on the same mapper, into a document whose root is named after a type
		response = parse("<locate xmlns='urn:erp'><where><town>Lund</town></where></locate>");
		destDoc = parse("<address xmlns='urn:crm'><city>Old</city></address>");
		root = ((Document) mapper.executeMapping("responseParts", R + "erp.wsdl", R + "crm.wsdl", "locate", R + "response.xml", response, destDoc)).getDocumentElement();
		// The old city value Old is replaced by the town from the response.
		assertEquals("Address", root.getLocalName());
		assertEquals("Lund", root.getElementsByTagNameNS("urn:crm", "city").item(0).getTextContent());

		// a typed rpc output whose wrapper is the root's only child, with adjacent parts
		response = parse("<Body xmlns='urn:erp'><lookupResponse><town>Lund</town><zip>22</zip></lookupResponse></Body>");
		root = ((Document) mapper.executeMapping("responseTyped", R + "erp.wsdl", R + "crm.wsdl", "lookup", R + "response.xml", response, destDoc)).getDocumentElement();
		// The zip part's value, 22, ends up in city.
		assertEquals("22", root.getElementsByTagNameNS("urn:crm", "city").item(0).getTextContent());
	}

	@Test(expected = XCITransformException.class)
	public void executeMappingMissingWsdl() throws Exception {
		// A WSDL location that can't be read must surface as XCITransformException.
		new Mapper().executeMapping("missing", R + "none.wsdl", R + "erp.wsdl", "createCustomer", R + "request.xml", parse("<person xmlns='urn:crm'/>"));
	}
}
