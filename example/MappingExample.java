import com.zallador.xci.sdomapping.Mapper;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;

/**
 * Maps a request document onto the input message of an operation of the destination WSDL and
 * prints the resulting document.
 * Arguments: source WSDL, destination WSDL, operation name, mapping file and source XML document;
 * without any, the sample files under src/test/resources.
 */
public class MappingExample {

	public static void main(String[] args) throws Exception {
		String dir = "src/test/resources/";
		if (args.length == 0) {
			args = new String[] {dir + "crm.wsdl", dir + "erp.wsdl", "createCustomer", dir + "request.xml", dir + "person.xml"};
		} else if (args.length != 5) {
			System.err.println("usage: MappingExample sourceWsdl destinationWsdl operation mappingFile sourceXml");
			System.exit(1);
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document srcDoc = factory.newDocumentBuilder().parse(new File(args[4]));
		Document result = (Document) new Mapper().executeMapping("example", args[0], args[1], args[2], args[3], srcDoc);
		System.out.println(XMLUtils.DocumentToString(result));
	}
}
