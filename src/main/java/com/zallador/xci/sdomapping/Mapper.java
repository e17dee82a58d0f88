package com.zallador.xci.sdomapping;

import com.zallador.sdo.impl.util.XSDSDOTypeMapper;
import com.zallador.xci.sdomapping.utils.Utils;
import com.zallador.xci.sdomapping.wsdl.ServiceInfo;
import com.zallador.xci.sdomapping.wsdl.ServiceOperation;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.XMLHelper;
import commonj.sdo.impl.HelperProviderImpl;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.wsdl.Message;
import javax.wsdl.Part;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis.utils.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each public call overwrites projectRegistry, mappingFile and the WSDL fields that the private
 * helpers read later, so one instance serves one call at a time.
 */
public class Mapper {

	private MappingRegistry mapRegistry = MappingRegistry.getRegistryInstance();
	private ProjectRegistry projectRegistry;
	private String projectName;
	private String srcWsdl;
	private String destWsdl;
	private String mappingFile;
	private int destWsdlStyle;
	/**
	 * Values for destWsdlStyle. RPC_TYPE means at least one message part is declared by type;
	 * RPC_ELEMENT means none are.
	 */
	private static int RPC_TYPE = 1;
	private static int RPC_ELEMENT = 2;
	
	/**
	 * Clears the Mapping Data Loaded for the project.
	 */
	
	public void clear(String projectName)
	{
		mapRegistry.unload(projectName);
	}
	/**
	 * Clears the Mapping Data Loaded.
	 *
	 */
	public void clear(){
		
		mapRegistry.unload();
		
	}
	
	/**
	 * Executes the mapping between specified objects using the information
	 * contained in the mapping file.
	 *
	 * @param projectName Name of the project
	 * @param location location of the file containing mapping information
	 * @param srcObj Source SRD_SDO object that needs to be transformed
	 * @param destObj Destination SRD_SDO object
	 * @exception com.zallador.xci.sdomapping.XCITransformException
	 *
	 */
	
	public void transform(String projectName, String location, 
			DataObject srcObj, 
			DataObject destObj) 
		throws XCITransformException
	{
		
		
		try {
			// Only the first null argument is named, checked in parameter order.
			if(projectName == null || location == null || srcObj == null || destObj == null) {
				String missingPara = null;
				if(projectName == null) missingPara = "Project Name";
				else if(location == null) missingPara = "Mapping Path";
				else if(srcObj == null) missingPara = "Source DataObject";
				else if(destObj == null) missingPara = "Destination DataObject";
				
				throw new XCITransformException(new NullPointerException(missingPara + " is NULL"));
			}
			
			mappingFile = location;
			this.projectName = projectName;
			
			//Check Whether this mapping is already available
			projectRegistry = mapRegistry.getProjectRegistry(this.projectName);
			// The first use of a project loads its registry; later uses only read mapping files
			// not yet read, keyed by the location string.
			if(projectRegistry == null) {
				//TODO when webservice name information is available, fill this field
				//Do initialization
				projectRegistry = mapRegistry.load(this.projectName, mappingFile, null);
			} else {
				if(!projectRegistry.isMappingRead(mappingFile)) {
					//TODO Pass WebSErvice Name when information is available
					projectRegistry.extractMappingInfo(mappingFile, null);
				}
			}
			
			int mapType = projectRegistry.getMappingInfo(mappingFile).getMappingType();
			// Type 2 runs the inbound direction; any other value runs the outbound one. These
			// match the types passed to XCIMapper below.
			if(mapType == 2) {
				createInboundStructure(srcObj, destObj);
			} else {
				createOutboundStructure(srcObj, destObj);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			throw new XCITransformException(e);
		}
	}

	/**
	 * Executes the mapping between specified objects using the information
	 * contained in the mapping file.
	 *
	 * @param projectName Name of the project
	 * @param location location of the file containing mapping information
	 * @param srcObj Source SRD_SDO object that needs to be transformed
	 * @param destObj Destination SRD_SDO object
	 * @exception com.zallador.xci.sdomapping.XCITransformException
	 *
	 */
	
	public void transform(String projectName, URL location, 
			DataObject srcObj, 
			DataObject destObj) 
		throws XCITransformException
	{
		
		
		try {
			if(projectName == null || location == null || srcObj == null || destObj == null) {
				String missingPara = null;
				if(projectName == null) missingPara = "Project Name";
				else if(location == null) missingPara = "Mapping URL";
				else if(srcObj == null) missingPara = "Source DataObject";
				else if(destObj == null) missingPara = "Destination DataObject";
				
				throw new XCITransformException(new NullPointerException(missingPara + " is NULL"));
			}
		
			// The URL text is the registry key. The stream is opened only when that key has not
			// been read yet.
			mappingFile = location.toString();
			this.projectName = projectName;
			
			//Check Whether this mapping is already available
			projectRegistry = mapRegistry.getProjectRegistry(this.projectName);
			if(projectRegistry == null) {
				//TODO when webservice name information is available, fill this field
				//Do initialization
				projectRegistry = mapRegistry.load(this.projectName, mappingFile, location.openStream(), null);
			} else {
				if(!projectRegistry.isMappingRead(mappingFile)) {
					//TODO Pass WebSErvice Name when information is available
					projectRegistry.extractMappingInfo(mappingFile, location.openStream(), null);
				}
			}
			
			int mapType = projectRegistry.getMappingInfo(mappingFile).getMappingType();
			if(mapType == 2) {
				createInboundStructure(srcObj, destObj);
			} else {
				createOutboundStructure(srcObj, destObj);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			throw new XCITransformException(e);
		}
	}
	
	
	
	/**
	 * Executes the mapping between two XML documents with the information
	 * in the mapping file.
	 * 
	 * 
	 * @param srcWSDL location of the source WSDL document
	 * @param destWSDL location of the destination WSDL document
	 * @param operationName operation Name
	 * @param srcDoc source XML document
	 * @throws Exception any exceptions during processing the input data
	 * @return transformed document
	 */
	
	public Object executeMapping(String projectName, String srcWSDL, String destWSDL, String operationName,
			String mappingFilePath, Object srcDoc, Object destDoc) throws Exception {
		
		try {
			DataObject outboundData = null, inboundData = null;
			this.srcWsdl = srcWSDL;
			this.destWsdl = destWSDL;
			this.mappingFile = mappingFilePath;
			
			//Check Whether this mapping is already available
			projectRegistry = mapRegistry.getProjectRegistry(projectName);
			if(projectRegistry == null) {
				projectRegistry = mapRegistry.load(projectName, srcWSDL, destWSDL, mappingFilePath, operationName);
			} else {
				checkAndLoadInfo(operationName);
			}
			
			//Create outbound DO from destination document
			String destTypeName = projectRegistry.getMappingInfo(mappingFilePath).getDestTypeName(); 
			String destTypeURI = projectRegistry.getMappingInfo(mappingFilePath).getDestTypeNS();
			String destDocStr = getXMLString((Document)destDoc, destTypeURI, destTypeName);
			XMLHelper helper = HelperProviderImpl.xmlHelper(projectRegistry.getSDORegistry());
			outboundData = helper.load(destDocStr).getRootObject();
			
			ServiceInfo destServInfo = projectRegistry.getServiceInfo(srcWSDL);
			
			//Map message object to Destination SOAPElement Object
			String nsURI = null;
			ServiceOperation destOper = null;
			Message msg = null;
			QName[] msgQNames = null;
			nsURI = projectRegistry.getMappingInfo(mappingFilePath).getSrcTypeNS();
			destOper = destServInfo.getServiceOperation(operationName);
			Type elemType = null;
			
			//Use the operation's message if an operation name is given
			if(operationName != null && operationName.length() > 0){
				msg = destOper.getOutputMessage();
				msgQNames = getMessageType(msg);
			} else {
				msg = destServInfo.getMessageFromName(projectRegistry.getMappingInfo(mappingFilePath).getSrcTypeName());
				msgQNames = getMessageType(msg);
			}
			
			// Single-part message
			if(msgQNames.length == 1) {
				
				String elementNameDT = msgQNames[0].getLocalPart();
				nsURI = msgQNames[0].getNamespaceURI(); 
				
				// The part may name a global element instead of a type. Its type is then read from
				// the matching property of the namespace's DocumentRoot.
				elemType = projectRegistry.getSDORegistry().getType(nsURI, elementNameDT);
				if(elemType == null) {
					// fall back to the DocumentRoot property
					elemType = projectRegistry.getSDORegistry().getType(nsURI, "DocumentRoot");
					elemType = elemType.getProperty(elementNameDT).getType();
				}
				
				if(elemType == null || elemType.isDataType()) {
				
					Iterator iter = projectRegistry.getMappingInfo(mappingFilePath).getMapItemsMap().keySet().iterator();
					String tmpPath;
					int indexOf;
					while(iter.hasNext()) {
						
						String target = iter.next().toString();
						tmpPath = Utils.getRawPath(target);
						// Text before the first "/" is dropped, so "Root/a/b" becomes "/a/b". That
						// gives parent path "/a" and property "b".
						indexOf = tmpPath.indexOf("/");
						if(indexOf >= 0) {
							tmpPath = tmpPath.substring(indexOf);
						} else {
							indexOf = 0;
						}
				
						NodeList nodes = ((Document)srcDoc).getFirstChild().getChildNodes();
				
						// Every element child sets the same property, so the last element child's
						// text is the value kept.
						if(nodes.getLength() > 1) {
							for (int i=0;i<nodes.getLength();i++) {
								Node dataNode = nodes.item(i);
								if(dataNode.getNodeType() != Node.ELEMENT_NODE) {
									continue;
								}
								((DataObject)outboundData.get(tmpPath.substring(0,tmpPath.lastIndexOf("/")))).set(tmpPath.substring(tmpPath.lastIndexOf("/") + 1), dataNode.getFirstChild().getNodeValue());
							}
						} else {
							((DataObject)outboundData.get(tmpPath.substring(0,tmpPath.lastIndexOf("/")))).set(tmpPath.substring(tmpPath.lastIndexOf("/") + 1), ((Document)srcDoc).getFirstChild().getFirstChild().getNodeValue());
						}
					}
					
				} else {
				
					//Check Destination WSDL Style to be rpc
					String wsdlStyle = destServInfo.getSoapStyle();
					String elementName = null, elementNS = null;
					if(wsdlStyle == null && destOper != null) {
						wsdlStyle = destOper.getSoapStyle();
					}
				
					if(wsdlStyle.equals("rpc")) {
						if(isMessageHasPartOfType(msg)) {
							// Set only for rpc style. Otherwise destWsdlStyle keeps its last value
							// (0 at first), which defineRPCType treats like RPC_TYPE.
							destWsdlStyle = RPC_TYPE;
						} else {
							destWsdlStyle = RPC_ELEMENT;
						}
				
					}
					elementName = elementNameDT;
					elementNS = nsURI;
				
					Node actionElement = null,firstChild = null;
					NodeList nodes = null;
					if(wsdlStyle.equals("rpc") && destWsdlStyle == RPC_TYPE) {
						firstChild = ((Document)srcDoc).getFirstChild();
						// Removes the root's first element child and lifts its element children to
						// the root. getXMLString then sees the parts directly under the re-rooted
						// element.
						actionElement = firstChild.removeChild(((Element)firstChild).getElementsByTagName("*").item(0));
						nodes = actionElement.getChildNodes();
						for (int i=0;i<nodes.getLength();i++) {
							Node dataNode = nodes.item(i);
							if(dataNode.getNodeType() == Node.ELEMENT_NODE) {
								firstChild.appendChild(dataNode);
								// the move shortens the live list, so the next child is now at i
								i--;
							}
						}
					
						String srcDocStr = getXMLString((Document)srcDoc, elementNS, elementName);
						inboundData = helper.load(srcDocStr).getRootObject();
					} else {
						// doclit or rpc element style
						String srcDocStr = getXMLString((Document)srcDoc, elementNS, elementName);
						inboundData = helper.load(srcDocStr).getRootObject();
					}
					//Perform mapping between inbound DO and destination DO
					createInboundStructure(inboundData,outboundData);	
				}
				
			} else {
				
				String nsURIType = destServInfo.getNamespace();
				
				// The result is not read, but the call registers the operation-named type.
				// helper.load needs that type to resolve the root element built on the next line.
				defineRPCType(nsURIType, operationName, msg.getOrderedParts(null), RPC_TYPE);
				String srcDocStr = getXMLString((Document)srcDoc, nsURIType, operationName);
				inboundData = helper.load(srcDocStr).getRootObject();
				
				//Check Destination WSDL Style to be rpc
				String wsdlStyle = destServInfo.getSoapStyle();
				
				if(wsdlStyle == null) {
					wsdlStyle = destOper.getSoapStyle();
				}
				//Perform mapping between inbound DO and outbound DO
				createInboundStructure(inboundData,outboundData);
			}		 
			//Create Document from DO
			Document resultDoc = getDocumentFromDO(outboundData, destTypeURI, destTypeName);
			
			return resultDoc;
		
		} catch (Exception e) {
			
			// The exception is printed and rethrown unchanged, not wrapped.
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Executes the mapping between two XML documents with the information
	 * in the mapping file.
	 * 
	 * 
	 * @param srcWSDL location of the source WSDL document
	 * @param destWSDL location of the destination WSDL document
	 * @param operationName operation Name
	 * @param srcDoc source XML document
	 * @throws Exception any exceptions during processing the input data
	 * @return transformed document
	 */
	
	public Object executeMapping(String projectName, String srcWSDL, String destWSDL, String operationName,
			String mappingFilePath, Object srcDoc) throws Exception {
		
		try {
			DataObject outboundData = null, inboundData = null;
			XMLUtils.DocumentToString((Document)srcDoc);
			this.srcWsdl = srcWSDL;
			this.destWsdl = destWSDL;
			this.mappingFile = mappingFilePath;
			
			//Check Whether this mapping is already available
			projectRegistry = mapRegistry.getProjectRegistry(projectName);
			if(projectRegistry == null) {
				projectRegistry = mapRegistry.load(projectName, srcWSDL, destWSDL, mappingFilePath, operationName);
			} else {
				checkAndLoadInfo(operationName);
			}
			
			//Create inbound DO from source document
			String srcTypeName = projectRegistry.getMappingInfo(mappingFilePath).getSrcTypeName(); 
			// Request direction: srcDoc is re-rooted under the source type, and the target comes
			// from the input message of destWSDL.
			String srcTypeURI = projectRegistry.getMappingInfo(mappingFilePath).getSrcTypeNS();
			String srcDocStr = getXMLString((Document)srcDoc, srcTypeURI, srcTypeName);
			XMLHelper helper = HelperProviderImpl.xmlHelper(projectRegistry.getSDORegistry());
			inboundData = helper.load(srcDocStr).getRootObject();
			
			ServiceInfo destServInfo = projectRegistry.getServiceInfo(destWSDL);
			
			//Map message object to Destination SOAPElement Object
			String partName = null,nsURI = null;
			ServiceOperation destOper = null;
			Message msg = null;
			QName[] msgQNames = null;
			Object outDoc = null;
			nsURI = projectRegistry.getMappingInfo(mappingFilePath).getDestTypeNS();
			destOper = destServInfo.getServiceOperation(operationName);
			Type elemType = null;
			
			//Use the operation's message if an operation name is given
			if(operationName != null && operationName.length() > 0){
				msg = destOper.getInputMessage();
				msgQNames = getMessageType(msg);
			}else{
				msg = destServInfo.getMessageFromName(projectRegistry.getMappingInfo(mappingFilePath).getDestTypeName());
				msgQNames = getMessageType(msg);
			}
			
			// Single-part message
			if(msgQNames.length == 1) {
				
				String elementNameDT = msgQNames[0].getLocalPart();
				nsURI = msgQNames[0].getNamespaceURI(); 
				
				elemType = projectRegistry.getSDORegistry().getType(nsURI, elementNameDT);
				if(elemType == null) {
					// fall back to the DocumentRoot property
					elemType = projectRegistry.getSDORegistry().getType(nsURI, "DocumentRoot");
					elemType = elemType.getProperty(elementNameDT).getType();
				}
				
				//Check Destination WSDL Style to be rpc
				String wsdlStyle = destServInfo.getSoapStyle();
				String elementName = null, elementNS = null;
				if(wsdlStyle == null && destOper != null) {
					wsdlStyle = destOper.getSoapStyle();
				}
							
				if(wsdlStyle.equals("rpc")) {
					if(isMessageHasPartOfType(msg)) {
						destWsdlStyle = RPC_TYPE;
					} else {
						destWsdlStyle = RPC_ELEMENT;
					}
				
				}
				
				
				if(!elemType.isDataType()) {
			
					Type rpcLitType = null;
					
						
					//Create Destination DO , Go for Outbound Mapping
					DataObject dataObj = null;
					if(wsdlStyle.equals("rpc")) {
						// For rpc the target is a wrapper type named after the operation. For
						// other styles it is the part's own element type.
						rpcLitType = defineRPCType(nsURI, destOper.getOperName(), msg.getOrderedParts(null), destWsdlStyle);
						dataObj = HelperProviderImpl.dataFactory(projectRegistry.getSDORegistry()).create(rpcLitType);
					} else {
						dataObj = HelperProviderImpl.dataFactory(projectRegistry.getSDORegistry()).create(elemType);
					}	
						
					// The output root takes the part's local name in the namespace of its resolved
					// type.
					elementNS = elemType.getURI();
					elementName = elementNameDT;
						
				    createOutboundStructure(inboundData,dataObj);
					
					outDoc = getDocumentFromDO(dataObj, elementNS, elementName);
					
				} else {
					
					DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
					builderFactory.setNamespaceAware(true);
					DocumentBuilder builder = builderFactory.newDocumentBuilder();
					// Simple-typed part: the result is built by hand as one element. For rpc it is
					// named after the input part in the service namespace; otherwise it takes the
					// part's QName.
					Document doc = builder.newDocument();
					Element element = null;
					if(wsdlStyle.equals("rpc")) {
						partName = destOper.getInputPart().getName();
						element = doc.createElementNS(destServInfo.getNamespace(), partName);
					} else {
						element = doc.createElementNS(msgQNames[0].getNamespaceURI(),msgQNames[0].getLocalPart());
					}
			
					doc.appendChild(element);
					
					TreeMap mapItemsMap = projectRegistry.getMappingInfo(mappingFilePath).getMapItemsMap();
					
					Iterator iter = mapItemsMap.keySet().iterator();
					
					while(iter.hasNext()) {
						String destPath;
						// These entries are config.MapItem, whose source path is a list; only its
						// first entry is used.
						destPath = Utils.getRawPath(((com.zallador.xci.sdomapping.config.MapItem)mapItemsMap.get(iter.next().toString())).getSourcePath().get(0).toString());
						int indexOf = destPath.indexOf("/");
						// With no "/", the whole path is used; "Root/a" becomes "/a".
						if(indexOf < 0) indexOf = 0;
						Object obj = inboundData.get(destPath.substring(indexOf));
						if(obj != null)
							element.appendChild(doc.createTextNode(obj.toString()));
					}
					outDoc = doc;
				
				}
				
			} else {
				
				// Generate the outbound DO with overall operation Name information
				//This is used for rpc style	
				String nsURIType = destServInfo.getNamespace();
										
				Type rpcLitType = defineRPCType(nsURIType, operationName, msg.getOrderedParts(null), RPC_TYPE);
				// Multi-part message: the target is an operation-named type in the service
				// namespace, and the result document's root carries that name.
				outboundData = HelperProviderImpl.dataFactory(projectRegistry.getSDORegistry()).create(rpcLitType);
				//Check Destination WSDL Style to be rpc
				String wsdlStyle = destServInfo.getSoapStyle();
				
				if(wsdlStyle == null) {
					wsdlStyle = destOper.getSoapStyle();
				}
				//Perform mapping between inbound DO and outbound DO
				createOutboundStructure(inboundData, outboundData);
				//Create Destination XML Document from outbound DO
				outDoc = getDocumentFromDO(outboundData, destServInfo.getNamespace(), operationName);
			}
			
			return outDoc;
		
		} catch (Exception e) {
			
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Runs XCIMapper in inbound mode from the first child of each mapping tree. Its failures are
	 * printed and rethrown.
	 */
	private void createInboundStructure(DataObject srcObj, DataObject destObj) throws XCITransformException {
					
		try {
			
			MappingHandler mHandler = projectRegistry.getMappingHandler(mappingFile);
			XCIMapper mapper = new XCIMapper();
			mapper.setMappingType(2);
			mapper.transform(srcObj, destObj, mHandler.getSourceTree().firstChild(), mHandler.getTargetTree().firstChild());
			
		} catch (XCITransformException e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	
	/**
	 * Same as createInboundStructure, but in outbound mode (type 1).
	 */
	private void createOutboundStructure(DataObject srcObj, DataObject destObj) throws XCITransformException {
		
		try {
			
			MappingHandler mHandler = projectRegistry.getMappingHandler(mappingFile);
			XCIMapper mapper = new XCIMapper();
			mapper.setMappingType(1);
			mapper.transform(srcObj, destObj, mHandler.getSourceTree().firstChild(), mHandler.getTargetTree().firstChild());
		
		} catch (XCITransformException e) {
			
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * One QName per part, in part order; the element name wins over the type name. A part with
	 * neither leaves a null entry.
	 */
	private QName[] getMessageType(Message msg) {
		
		List parts = msg.getOrderedParts(null);
		QName[] types = new QName[parts.size()];
		for(int i=0;i<parts.size();i++) {
			
			Part part = (Part)parts.get(i);
			String elemLocalPart = part.getElementName() != null ? part.getElementName().getLocalPart() : null;
			String typeLocalPart = part.getTypeName() != null ? part.getTypeName().getLocalPart() : null;
	
			if(elemLocalPart != null) {
				types[i] = part.getElementName();
			}
			else if(typeLocalPart != null) {
				types[i] = part.getTypeName();
			}
		}
		
		return types;
	}
		
	/**
	 * True if any part is declared by type rather than by element.
	 */
	private boolean isMessageHasPartOfType(Message msg) {
		
		List parts = msg.getOrderedParts(null);
		boolean isType = false;
		for(int i=0;i<parts.size();i++) {
			
			Part part = (Part)parts.get(i);
			String typeLocalPart = part.getTypeName() != null ? part.getTypeName().getLocalPart() : null;
		
			if(typeLocalPart != null) {
				isType = true;
			}
		}
		
		return isType;
	}
		
	/**
	 * Each WSDL is explored and the mapping file read at most once per project registry. The
	 * operation name goes along to the mapping extraction.
	 */
	private void checkAndLoadInfo(String operationName) throws XCITransformException {
		
		if(!projectRegistry.isWsdlExplored(srcWsdl)) {
			projectRegistry.exploreWsdl(srcWsdl);
		}
		if(!projectRegistry.isWsdlExplored(destWsdl)) {
			projectRegistry.exploreWsdl(destWsdl);
		}
		if(!projectRegistry.isMappingRead(mappingFile)) {
			projectRegistry.extractMappingInfo(mappingFile,operationName);
		}
	}
		
	/**
	 * Rebuilds the root as elemName in default namespace ns, keeping its other attributes
	 * XML-encoded. Any attribute whose name contains "xmlns" or "xsi:" is dropped. For example,
	 * <p:A k="v"><x/></p:A> with "urn:n" and "B" gives <B xmlns="urn:n"  k="v"><x/></B>.
	 */
	private String getXMLString(Document doc, String ns, String elemName) {
		
		String resultElemStr = "";
		String attributes = "";
		Node rootNode = doc.getFirstChild();
		NamedNodeMap map = rootNode.getAttributes();
		for(int i=0;i<map.getLength();i++) {
			
			Node attribute = map.item(i);
			if(attribute.getNodeName().indexOf("xmlns") != -1 ||
					attribute.getNodeName().indexOf("xsi:") != -1) {
				continue;
			}
			attributes += " " + attribute.getNodeName() + "=" + "\"" + XMLUtils.xmlEncodeString(attribute.getNodeValue()) + "\"";
		}
		
		resultElemStr = "<" + elemName + " xmlns=" + "\"" + ns + "\" " + attributes + ">";
		
		NodeList nodes = rootNode.getChildNodes();
		for(int i=0;i<nodes.getLength();i++) {
			
			Node dataNode = nodes.item(i);
			// Only element children are copied; root-level text and comments are dropped.
			if(dataNode.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			resultElemStr += XMLUtils.ElementToString((Element)dataNode);
		}				
		
		resultElemStr += "</" + elemName + ">";
		
		return resultElemStr;
	}
	
	private Document getDocumentFromDO(DataObject srcData, String nsURI, String elemName) throws Exception {
		
		XMLHelper helper = HelperProviderImpl.xmlHelper(projectRegistry.getSDORegistry());
		// The saved string is parsed back, namespace-aware, as UTF-8 bytes so the result is a DOM
		// Document.
		String docString = helper.save(srcData, nsURI, elemName);
		
		ByteArrayInputStream inpStream = new ByteArrayInputStream(docString.getBytes("UTF-8"));
		DocumentBuilderFactory bFactory = DocumentBuilderFactory.newInstance();
		bFactory.setNamespaceAware(true);
		DocumentBuilder builder = bFactory.newDocumentBuilder();
		Document doc = builder.parse(inpStream);
		
		return doc;
	}
	
	/**
	 * Builds and defines a type named operationName in nsURI. Unless the style is RPC_ELEMENT, it
	 * gets one property per part, named after the part.
	 */
	private Type defineRPCType(String nsURI, String operationName, List parts, int destWsdlStyle) {
		
		DataObject DOType = DataFactory.INSTANCE.create("commonj.sdo", "Type");
		DOType.set("uri", nsURI);
		DOType.set("name", operationName);
		
		for(int i=0;i<parts.size();i++) {
			
			Part part = (Part)parts.get(i);
			DataObject property = null;
			if(destWsdlStyle != RPC_ELEMENT) {
				property = DOType.createDataObject("property");
				property.set("name", part.getName());
			}
			
			Type destType = null;
			String elemLocalPart = part.getElementName() != null ? part.getElementName().getLocalPart() : null;
			String typeLocalPart = part.getTypeName() != null ? part.getTypeName().getLocalPart() : null;
			if(elemLocalPart != null) {
				QName elemQName = part.getElementName();
				destType = projectRegistry.getSDORegistry().getType(elemQName.getNamespaceURI(), elemQName.getLocalPart());
				if(destType == null) {
					// fall back to the DocumentRoot property, as for single-part messages
					destType = projectRegistry.getSDORegistry().getType(elemQName.getNamespaceURI(), "DocumentRoot").getProperty(elemQName.getLocalPart()).getType();
				}
			}
			else if(typeLocalPart != null) {
				QName typeQName = part.getTypeName();
				destType = projectRegistry.getSDORegistry().getType(typeQName.getNamespaceURI(), typeQName.getLocalPart());
			}
			
			if(destType.isDataType()) {
				// Simple XSD types are swapped for their mapped SDO type before being used.
				destType = XSDSDOTypeMapper.getMappedSDOType(projectRegistry.getSDORegistry(), destType);
				if(destWsdlStyle != RPC_ELEMENT) {
					property.set("type", destType);
				}
				else {
					// With RPC_ELEMENT no properties are made; each part sets the type
					// DataObject's own "type", so the last part's type is kept.
					DOType.set("type", destType);
				}
			} else {
				if(destWsdlStyle != RPC_ELEMENT) {
					property.set("type", destType);
					// A complex part is held by the operation object, so it can be created and saved.
					property.set("containment", Boolean.TRUE);
				}
				else {
					DOType.set("type", destType);
				}
			}
		}
		
		// The type is defined in the project's SDO registry, not the default one, so the project's
		// helpers can find it.
		return HelperProviderImpl.typeHelper(projectRegistry.getSDORegistry()).define(DOType);
	}
}
