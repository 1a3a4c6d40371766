package talvirio.utils;

import iaik.utils.Base64InputStream;
import iaik.utils.Base64OutputStream;
import iaik.xml.crypto.xades.CounterSignature;
import iaik.xml.crypto.xades.QualifyingProperties;
import iaik.xml.crypto.xades.RevocationValues;
import iaik.xml.crypto.xades.SignaturePolicyIdentifier;
import iaik.xml.crypto.xades.SignedProperties;
import iaik.xml.crypto.xades.SignedSignatureProperties;
import iaik.xml.crypto.xades.UnsignedProperties;
import iaik.xml.crypto.xades.UnsignedSignatureProperties;
import iaik.xml.filter.impl.dsig.Canonicalizer;

import java.awt.Desktop;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.rmi.NoSuchObjectException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JOptionPane;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Klasa pomocnicza służąca do przechowywania i działań na dokumencie XAdES
 */
public class XMLDocumentClass {

    public final static int NOTXML = 0; //typ dokumentu
    public final static int XML = 1;
    public final static int XADESA = 2;
    public final static int XADEST = 3;
    public final static int XADESE = 4;
    public final static int XADESB = 5;
    public static String SIGNS[] = {"Brak", "Brak", "XAdES-A", "XAdES-T", "XAdES-EPES", "XAdES-Base"}; //nazwy typów dokumentu

    private Document doc;
    private int type;
    private DocumentBuilderFactory documentBuilderFactory;
    private String base64File = null;
    private File file;
    private String fileName;

    private List<String> crlList; // informacje posiadane obecnie przez program
    private String timeStampServer;
    private String timePolicyID;
    private String policyDescription;
    private String policyIdentifier;
    private String policyQualifier;
    private List<String> policyDocReference;

    private boolean isPolicyInclude = false;
    private boolean isCRLInclude = false;
    private boolean isTimeStampInclude = false;
    private boolean isArchiveTimeStampInclude = false;

    private XMLSignature signature = null;

    /**
     * Konstruktor klasy XMLDocumentClass
     * @param path - ściezka do pliku wczytywanego
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     * @throws ParserConfigurationException - wyjątek parsera
     */
    public XMLDocumentClass(String path) throws IOException, ParserConfigurationException {
        this.file = new File(path);
        this.fileName = file.getName();
        this.type = LoadDocument(file);
        if (type == NOTXML) {
            IfNotXML(file);
        }
    }

    /**
     * Konstruktor klasy XMLDocumentClass
     * @param file - referencja do pliku wczytywanego
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     * @throws ParserConfigurationException  - wyjątek parsera
     */
    public XMLDocumentClass(File file) throws IOException, ParserConfigurationException {
        this.file = file;
        this.fileName = file.getName();
        this.type = LoadDocument(file);
        if (type == NOTXML) {
            IfNotXML(file);
        }
    }

    /**
     * Konstruktor klasy XMLDocumentClass
     * @param base64File - dane o dokumencie zakodowane programem BASE64
     * @param fileName - nazwa pliku
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     */
    public XMLDocumentClass(String base64File, String fileName) throws IOException {
        String str = DecodeFromBase64(base64File);

        DebugHelper.logIfIsDebug("---------------" + fileName + "[" + (str.length() / 1024) + "kb] :");
        DebugHelper.logIfIsDebug(str);

        ByteArrayInputStream byteInput = new ByteArrayInputStream(str.getBytes("UTF-8"));

        type = LoadDocument(byteInput);
        if (this.base64File == null) {
            this.base64File = base64File;
        }
        this.fileName = fileName;
    }

    /**
     * Metoda pomocnicza tworząca DocumentBuilderFactory
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     * @throws ParserConfigurationException - wyjątek parsera
     * @throws SAXException - wyjątek SAXParsera
     */
    private void LoadDocumentBuilder() throws IOException, ParserConfigurationException, SAXException {

        documentBuilderFactory = DocumentBuilderFactory.newInstance();
        documentBuilderFactory.setNamespaceAware(true);
        documentBuilderFactory.setIgnoringElementContentWhitespace(false);
        documentBuilderFactory.setExpandEntityReferences(false);
        // blokada zewnętrznych encji i DTD
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    /**
     * Metoda okreslajaca typ podpisu
     * @return - typ podpisu(zapisany w postaci stałej)
     */
    private int GetXMLDocumentType() {
        NodeList nodeList;
        nodeList = doc.getElementsByTagNameNS("*", "Signature");

        if (nodeList.getLength() == 0) {
            nodeList = doc.getElementsByTagNameNS("*", "File");

            if (nodeList.getLength() == 0) {
                return XML;
            }
            base64File = nodeList.item(0).getTextContent();
            return NOTXML;
        }

        nodeList = doc.getElementsByTagNameNS("*", "ArchiveTimeStamp");

        if (nodeList.getLength() != 0) {
            return XADESA;
        }

        nodeList = doc.getElementsByTagNameNS("*", "SignatureTimeStamp");

        if (nodeList.getLength() != 0) {
            return XADEST;
        }

        nodeList = doc.getElementsByTagNameNS("*", "SignaturePolicyIdentifier");

        if (nodeList.getLength() != 0) {
            return XADESE;
        }

        return XADESB;
    }

    /**
     * Metoda wczytujaca dokument
     * @param file - referencja do pliku do wczytania
     * @return - typ podpisu(zapisany w postaci stałej)
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     */
    private int LoadDocument(File file) throws IOException {
        try {
            LoadDocumentBuilder();

            doc = documentBuilderFactory.newDocumentBuilder().parse(file);

            return GetXMLDocumentType();
        } catch (ParserConfigurationException e) {
            return NOTXML;
        } catch (SAXException e) {
            return NOTXML;
        } catch (IOException e) {
            return NOTXML;
        }
    }

    /**
     * Metoda wczytujaca dokument
     * @param byteInput - strumień danych do wczytania
     * @return - typ podpisu(zapisany w postaci stałej)
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     */
    private int LoadDocument(ByteArrayInputStream byteInput) throws IOException {
        try {
            LoadDocumentBuilder();

            doc = documentBuilderFactory.newDocumentBuilder().parse(byteInput);
            return GetXMLDocumentType();
        } catch (ParserConfigurationException e) {
            return NOTXML;
        } catch (SAXException e) {
            e.printStackTrace();
            return NOTXML;
        }
    }

    /**
     * Metoda pomocnicza używana do wypełniania pola base64File
     */
    private void IfNotXML(File file) throws ParserConfigurationException, IOException {
        if (base64File == null) {
            base64File = EncodeToBase64(file);
        }
    }

    /**
     * Metoda kodująca plik do postaci BASE64
     * @param path - plik do przekodowania
     * @return - string przekodowanego pliku
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     */
    private String EncodeToBase64(File path) throws IOException {

        FileInputStream inputFile = new FileInputStream(path);
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        Base64OutputStream baseOut = new Base64OutputStream(byteOutput);
        int b;

        try {
            while ((b = inputFile.read()) != -1) {
                baseOut.write(b);
            }
        } finally {
            inputFile.close();
        }

        baseOut.close();
        return byteOutput.toString();
    }

    /**
     * Metoda kodująca strumień binarny do postaci BASE64
     * @param input - tablica bajtów wejściowych
     * @return - string przekodowanego pliku
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     */
    private String EncodeToBase64(byte[] input) throws IOException {

        ByteArrayInputStream byteInput = new ByteArrayInputStream(input);
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        Base64OutputStream baseOut = new Base64OutputStream(byteOutput);
        int b;

        while ((b = byteInput.read()) != -1) {
            baseOut.write(b);
        }

        baseOut.close();
        return byteOutput.toString("UTF-8");
    }

    /**
     * Metoda dekodująca plik w postaci BASE64 do postaci tekstowej
     * @param base64 - dane w postaci zakodowanej
     * @return - odkodowane dane jako tekst UTF-8
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     */
    public String DecodeFromBase64(String base64) throws IOException {
        byte buffer[] = base64.getBytes("UTF-8");
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(buffer);
        Base64InputStream base64InputStream = new Base64InputStream(byteInputStream);
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
        int b;
        while ((b = base64InputStream.read()) != -1) {
            byteOutputStream.write(b);
        }
        return byteOutputStream.toString("UTF-8");
    }

    /**
     * Metoda dekodująca plik w postaci BASE64 do postaci binarnej
     * @param saveFile - referencja do docelowej lokalizacji zapisu danych
     * @param base64 - dane w postaci zakodowanej
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     */
    private void DecodeFromBase64(File saveFile, String base64) throws IOException {
        byte buffer[] = base64.getBytes();
        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(buffer);
        Base64InputStream base64InputStream = new Base64InputStream(byteInputStream);

        int b;
        FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
        while ((b = base64InputStream.read()) != -1) {
            fileOutputStream.write(b);
        }
        fileOutputStream.close();

    }

    /**
     * Metoda kopiująca plik
     * @param uri - lokalizacja pliku
     * @param saveFile - referencja do pliku docelowego
     * @throws FileNotFoundException - wyjątek zgłaszany w przypadku niemożliwości otwarcia pliku
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     */
    private void CopyFile(String uri, File saveFile) throws FileNotFoundException, IOException {
        FileOutputStream fileOutput = new FileOutputStream(saveFile);
        FileInputStream fileInput = new FileInputStream(new File(GetPath(), uri));
        int b;

        while ((b = fileInput.read()) != -1) {
            fileOutput.write(b);
        }
        fileInput.close();
        fileOutput.close();
    }

    /**
     * Metoda zapisująca plik XAdES
     * @param saveFile - referencja do zapisywanego pliku
     * @throws DOMException - wyjątek dotyczący pracy z drzewem DOM dokumentu
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     * @throws TransformerException - wyjątek transformera XML
     * @throws TransformerFactoryConfigurationError - wyjątek związany z błędną konfiguracją transformera
     */
    private void SaveXMLDocument(File saveFile) throws DOMException, IOException, TransformerException, TransformerFactoryConfigurationError {
        SaveXAdES(saveFile);
    }

    /**
     * Metoda zwracająca referencje do elementu na podstawie wartości jego Id
     * @param node - przeszykany węzeł
     * @param ID - wartość Id
     * @return - element zawierający takie Id
     */
    private Node GetElementByID(final Node node, final String ID) {
        Node returnNode = null;
        final NamedNodeMap attributes = node.getAttributes();

        if (attributes != null) {
            returnNode = attributes.getNamedItem("Id");

            if (returnNode == null) {
                returnNode = attributes.getNamedItem("id");

                if (returnNode == null) {
                    returnNode = attributes.getNamedItem("ID");

                    if (returnNode == null) {
                        returnNode = attributes.getNamedItem("iD");
                    }
                }
            }
        }
        if (attributes != null && returnNode != null && returnNode.getNodeValue().equals(ID)) {
            return node;
        }

        NodeList nodeList = node.getChildNodes();

        for (int i = 0; i < nodeList.getLength(); i++) {
            returnNode = nodeList.item(i);
            returnNode = GetElementByID(returnNode, ID);
            if (returnNode != null) {
                return returnNode;
            }
        }

        return null;
    }

    /**
     * Metoda pobierająca wymagane wartości Znaczników Data
     * @param uri - identyfikator URI zawierający Id
     * @param saveFile - zapisywany plik
     * @throws DOMException - wyjątek dotyczący pracy z drzewem DOM dokumentu
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     * @throws TransformerException - wyjątek transformera XML
     * @throws TransformerFactoryConfigurationError  - wyjątek związany z błędną konfiguracją transformera
     */
    private void GetDataElement(String uri, File saveFile) throws DOMException, IOException, TransformerException, TransformerFactoryConfigurationError {
        uri = uri.replaceFirst("#", "");

        Node element = GetElementByID(doc.getDocumentElement(), uri);

        if (element != null) {
            NamedNodeMap attributes = element.getAttributes();

            if (attributes != null) {
                Node encoding = attributes.getNamedItem("Encoding");
                if (encoding != null && encoding.getNodeValue().contains("base64")) {
                    String base64 = DecodeFromBase64(element.getTextContent());

                    if (!base64.startsWith("<File")) {
                        DecodeFromBase64(saveFile, element.getTextContent());
                    } else {
                        int start = base64.indexOf(">", 0);
                        int stop = base64.indexOf("<", start);
                        String content = base64.substring(start + 1, stop);
                        DecodeFromBase64(saveFile, content);
                    }
                    return;
                }
            }

            SaveXMLDocument(saveFile);
            return;
        }

        throw new UnsupportedEncodingException();
    }

    /**
     * Metoda pobierająca Znaczniki Data
     * @param saveFile - strumien do zapisu
     * @throws DOMException - wyjątek dotyczący pracy z drzewem DOM dokumentu
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     * @throws TransformerException - wyjątek transformera XML
     * @throws TransformerFactoryConfigurationError  - wyjątek związany z błędną konfiguracją transformera
     */
    private void GetSignedData(File saveFile) throws DOMException, IOException, TransformerException, TransformerFactoryConfigurationError {
        NodeList nodeList = doc.getElementsByTagNameNS("*", "Reference");

        for (int i = 0; i < nodeList.getLength(); i++) {

            Node node = nodeList.item(i);
            NamedNodeMap map = node.getAttributes();
            Node typeNode = map.getNamedItem("Type");

            if ((typeNode == null || !typeNode.getNodeValue().endsWith("SignedProperties")) && (typeNode == null || !typeNode.getNodeValue().endsWith("CountersignedSignature"))) {

                String uri = node.getAttributes().getNamedItem("URI").getNodeValue();

                if (uri.startsWith("#")) {
                    GetDataElement(uri, saveFile);
                } else if (uri.length() != 0) {
                    CopyFile(uri, saveFile);
                } else {
                    SaveXMLDocument(saveFile);
                }
            }
        }
    }

    /**
     * Metoda zapisująca plik Xades
     * @param file - plik wyjściowy
     * @throws NoSuchObjectException - wyjątek zgłaszany w przypadku braku obiektu
     * @throws TransformerException - wyjątek transformera XML
     * @throws TransformerFactoryConfigurationError - wyjątek związany z błędną konfiguracją transformera
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     */
    public void SaveXAdES(File file) throws NoSuchObjectException, TransformerException, TransformerFactoryConfigurationError, IOException {
        OutputStream os = new FileOutputStream(file);
        if (doc == null) {
            throw new NoSuchObjectException("Brak dokumentu XML do zapisania");
        }

        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer trans = tf.newTransformer();
            trans.transform(new DOMSource(doc), new StreamResult(os));
        } finally {
            os.close();
        }
    }

    /**
     * Metoda pobierająca dane w postaci tablicy bajtów
     * @return - binarne dane dokumentu XML
     * @throws NoSuchObjectException - wyjątek zgłaszany w przypadku braku obiektu
     * @throws TransformerException - wyjątek transformera XML
     * @throws TransformerFactoryConfigurationError - wyjątek związany z błędną konfiguracją transformera
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     */
    public byte[] SaveXades() throws NoSuchObjectException, TransformerException, TransformerFactoryConfigurationError, IOException {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        if (doc == null) {
            throw new NoSuchObjectException("Brak dokumentu XML do zapisania");
        }

        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer trans = tf.newTransformer();
        trans.transform(new DOMSource(doc), new StreamResult(byteOutput));
        return byteOutput.toByteArray();
    }

    /**
     * Metoda kodująca dokument do postaci BASE64
     * @return - string przekodowanego pliku w postaci BASE64
     * @throws NoSuchObjectException - wyjątek zgłaszany w przypadku braku obiektu
     * @throws TransformerException - wyjątek transformera XML
     * @throws TransformerFactoryConfigurationError - wyjątek związany z błędną konfiguracją transformera
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     */
    public String ConvertToBase() throws NoSuchObjectException, TransformerException, TransformerFactoryConfigurationError, IOException {
        ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
        if (doc == null) {
            throw new NoSuchObjectException("Brak dokumentu XML do zapisania");
        }

        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer trans = tf.newTransformer();
        trans.transform(new DOMSource(doc), new StreamResult(byteOutput));
        String returnVal = byteOutput.toString("UTF-8");
        return EncodeToBase64(returnVal.getBytes("UTF-8"));
    }

    /**
     * Metoda otwierająca plik w zewnętrznym programie
     * @throws DOMException - wyjątek dotyczący pracy z drzewem DOM dokumentu
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     * @throws TransformerException - wyjątek transformera XML
     * @throws TransformerFactoryConfigurationError - wyjątek związany z błędną konfiguracją transformera
     */
    public void RunAtDefaultViever() throws DOMException, IOException, TransformerException, TransformerFactoryConfigurationError {
        try {
            Desktop ds = java.awt.Desktop.getDesktop();
            String temp = System.getProperty("java.io.tmpdir", "");

            if (fileName.endsWith(".xades")) {
                fileName = fileName.substring(0, fileName.length() - (".xades").length());
            } else if (fileName.split("[.]").length > 2) {
                String newFileName = "";

                for(int i =0;i<fileName.split("[.]").length-1;i++){
                    String string = fileName.split("[.]")[i];
                    newFileName += string;

                    if(i<fileName.split("[.]").length-2)
                        newFileName += ".";
                }
                fileName = newFileName;
            }

            File fileoutput = new File(temp, fileName);
            GetSignedData(fileoutput);

            ds.open(fileoutput);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(null, "System nie zna tego rozszerzenia", "Błąd", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Metoda zapisująca wewnętrzny dokument
     * @param path - ścieżka do miejsca zapisu
     * @throws DOMException - wyjątek dotyczący pracy z drzewem DOM dokumentu
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     * @throws TransformerException - wyjątek transformera XML
     * @throws TransformerFactoryConfigurationError - wyjątek związany z błędną konfiguracją transformera
     */
    public void SaveInnerDocument(String path) throws DOMException, IOException, TransformerException, TransformerFactoryConfigurationError {
        File saveFile = new File(path);
        GetSignedData(saveFile);
    }

    /**
     * Metoda zapisująca wewnętrzny dokument
     * @param saveFile - referencja do miejsca zapisu
     * @throws DOMException - wyjątek dotyczący pracy z drzewem DOM dokumentu
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     * @throws TransformerException - wyjątek transformera XML
     * @throws TransformerFactoryConfigurationError - wyjątek związany z błędną konfiguracją transformera
     */
    public void SaveInnerDocument(File saveFile) throws DOMException, IOException, TransformerException, TransformerFactoryConfigurationError {
        GetSignedData(saveFile);
    }

    /**
     * Metoda pobierająca wartość wewnątrz znacznika SignetureValue
     * @return - wartość SignatureValue
     */
    public byte[] GetSignatureValue() {
        return GetSignatureValue(doc);
    }

    /**
     * Metoda pobierająca wartość wewnątrz znacznika SignetureValue
     * @return - wartość SignatureValue
     */
    public byte[] GetSignatureValue(Document doc) {
        NodeList nl;
        Node node;
        List<Node> nodeList = new ArrayList<Node>();
        byte[] c14n;

        nl = doc.getElementsByTagNameNS("*", "SignatureValue");
        node = nl.item(0);
        CreatenodeListIterator(node, nodeList);

        c14n = ComputeTransform(nodeList.iterator(), GetC14N());
        return c14n;
    }

    /**
     * Metoda pobierająca archiveData
     *
     * @return - wartość archiveData
     */
    public byte[] GetArchiveData(Document doc) {
        boolean exc = GetC14N(doc);
        NodeList nl = doc.getElementsByTagNameNS("*", "Reference");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        List<Node> nodeList = new ArrayList<Node>();
        byte[] c14n;

        for (int i = 0; i < nl.getLength(); i++) {
            Node node = nl.item(i);
            if (node.getAttributes().getNamedItem("Type") != null
                    && node.getAttributes().getNamedItem("Type").getTextContent().contains("SignedProperties")) {
                // wyciagnac SignedProperties
                nodeList = new ArrayList<Node>();
                CreatenodeListIterator(doc.getElementsByTagNameNS("*", "SignedProperties").item(0), nodeList);
                c14n = ComputeTransform(nodeList.iterator(), exc);
                bos.write(c14n, 0, c14n.length);
            } else {
                NodeList referenceChilds = node.getChildNodes();
                Node transform = null;
                for (int j = 0; j < referenceChilds.getLength(); j++) {
                    if (referenceChilds.item(j).getNodeName().contains("Transform")) {
                        transform = ((Element) referenceChilds.item(j)).getElementsByTagNameNS("*", "Transform").item(0);
                    }
                }

                if (transform != null && transform.getAttributes().getNamedItem("Algorithm")
                        .getTextContent().contains("enveloped")) {
                    Node signature = doc.getElementsByTagNameNS("*", "Signature").item(0);
                    doc.getDocumentElement().removeChild(signature);
                    if (node.getAttributes().getNamedItem("URI").getTextContent().equals("")) {
                        // wyciagnac documentElement
                        nodeList = new ArrayList<Node>();
                        CreatenodeListIterator(doc.getDocumentElement(), nodeList);
                        c14n = ComputeTransform(nodeList.iterator(), exc);
                        bos.write(c14n, 0, c14n.length);
                    } else {
                        // wyciag element o Id
                        nodeList = new ArrayList<Node>();
                        CreatenodeListIterator(GetElementByID(doc.getDocumentElement(), node.getAttributes()
                                .getNamedItem("URI").getTextContent().replace("#", "")), nodeList);

                        c14n = ComputeTransform(nodeList.iterator(), exc);
                        bos.write(c14n, 0, c14n.length);
                    }
                    doc.getDocumentElement().appendChild(signature);
                } else {
                    // wyciag element o Id
                    nodeList = new ArrayList<Node>();
                    CreatenodeListIterator(GetElementByID(doc.getDocumentElement(),
                            node.getAttributes().getNamedItem("URI").getTextContent().replace("#", "")), nodeList);
                    c14n = ComputeTransform(nodeList.iterator(), exc);
                    bos.write(c14n, 0, c14n.length);
                }
            }
        }

        // SignedInfo
        nodeList = new ArrayList<Node>();
        CreatenodeListIterator(doc.getElementsByTagNameNS("*", "SignedInfo").item(0), nodeList);
        c14n = ComputeTransform(nodeList.iterator(), exc);
        bos.write(c14n, 0, c14n.length);

        // SignatureValue
        c14n = GetSignatureValue(doc);
        bos.write(c14n, 0, c14n.length);

        // KeyInfo
        nodeList = new ArrayList<Node>();
        CreatenodeListIterator(doc.getElementsByTagNameNS("*", "KeyInfo").item(0), nodeList);
        c14n = ComputeTransform(nodeList.iterator(), exc);
        bos.write(c14n, 0, c14n.length);

        // SignatureTimeStamp
        nl = doc.getElementsByTagNameNS("*", "SignatureTimeStamp");
        for (int i = 0; i < nl.getLength(); i++) {
            nodeList = new ArrayList<Node>();
            CreatenodeListIterator(nl.item(i), nodeList);
            c14n = ComputeTransform(nodeList.iterator(), exc);
            bos.write(c14n, 0, c14n.length);
        }

        // CertificateValues
        nl = doc.getElementsByTagNameNS("*", "CertificateValues");
        for (int i = 0; i < nl.getLength(); i++) {
            nodeList = new ArrayList<Node>();
            CreatenodeListIterator(nl.item(i), nodeList);
            c14n = ComputeTransform(nodeList.iterator(), exc);
            bos.write(c14n, 0, c14n.length);
        }

        // RevocationValues
        nl = doc.getElementsByTagNameNS("*", "RevocationValues");
        for (int i = 0; i < nl.getLength(); i++) {
            nodeList = new ArrayList<Node>();
            CreatenodeListIterator(nl.item(i), nodeList);
            c14n = ComputeTransform(nodeList.iterator(), exc);
            bos.write(c14n, 0, c14n.length);
        }

        return bos.toByteArray();
    }

    /**
     * Metoda pobierająca archiveData
     *
     * @return - wartość archiveData
     */
    public byte[] GetArchiveData() {
        return GetArchiveData(doc);
    }

    /**
     * Metoda dokonująca wymaganych transformacji
     * @param it - lista iteratora
     * @param exc - czy użyć kanonizacji wyłącznej
     * @return - struktura po wykonaniu transformacji
     */
    private byte[] ComputeTransform(Iterator it, boolean exc) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Canonicalizer c14n = new Canonicalizer(it, false, exc, null);
        c14n.processNextNode();
        byte[] c14nTransform = c14n.processNextNode();
        while (c14nTransform != null) {
            for (int i = 0; i < c14nTransform.length; i++) {
                bos.write(c14nTransform[i]);
            }
            c14nTransform = c14n.processNextNode();
        }
        return bos.toByteArray();
    }

    /**
     * Metoda operująca na iteratorze kanonizatora c14n
     * @param node - węzeł do przeczytania
     * @param nodeList - liste przekazywana przez referencje wynikowa
     */
    private void CreatenodeListIterator(Node node, List<Node> nodeList) {
        nodeList.add(node);
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                nodeList.add(attributes.item(i));
            }
        }
        NodeList nl = node.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            CreatenodeListIterator(nl.item(i), nodeList);
        }
    }

    /**
     * Metoda sprawdzająca, czy CanonicalizationMethod w SignedInfo wskazuje kanonizację wyłączną
     * @return - true/false
     */
    private boolean GetC14N() {
        Node n = doc.getElementsByTagNameNS("*", "SignedInfo").item(0);
        n = ((Element) n).getElementsByTagNameNS("*", "CanonicalizationMethod").item(0);
        if (n != null && n.getAttributes().getNamedItem("Algorithm").getTextContent().contains("exc")) {
            return true;
        }
        return false;
    }

    /**
     * Metoda sprawdzająca, czy CanonicalizationMethod w SignedInfo wskazuje kanonizację wyłączną
     *
     * @return - true/false
     */
    private boolean GetC14N(Document doc) {
        Node n = doc.getElementsByTagNameNS("*", "SignedInfo").item(0);
        n = ((Element) n).getElementsByTagNameNS("*", "CanonicalizationMethod").item(0);
        if (n != null && n.getAttributes().getNamedItem("Algorithm").getTextContent().contains("exc")) {
            return true;
        }
        return false;
    }

    /**
     * Metoda wstawiająca nowy dokument XML
     *
     * @param document - nowy dokument XML
     */
    public void SetDocument(Document document) {
        doc = document;
    }

    /**
     * Metoda zwracająca referencję do dokumentu
     *
     * @return -referencja do aktualnie przechowywanego dokumentu XML
     */
    public Document GetDocument() {
        return doc;
    }

    /**
     * Getter dla typu pliku
     *
     * @return - typ pliku (podpisy określone stałymi klasy XMLDocumentClass)
     */
    public int GetType() {
        return type;
    }

    /**
     * Getter dla base64File
     *
     * @return - Zawartość pliku zakodowana BASE64
     * @throws IOException - wyjątek zgłaszany podczas odczytu i zapisu danych
     */
    public String GetBase64File() throws IOException, ParserConfigurationException {
        if (base64File == null) {
            IfNotXML(file);
        }
        return base64File;
    }

    /**
     * Getter dla nazwy pliku
     *
     * @return - nazwa okonstruowana z last segmentu ścieżki
     */
    public String GetFileName() {
        return fileName;
    }

    /**
     * Getter dla ścieżki katalogu pliku
     *
     * @return - ścieżka katalogu w którym mieści się plik
     */
    public String GetPath() {
        if (file == null) {
            return "";
        }
        return file.getAbsoluteFile().getParent();
    }

    /**
     * Metoda wyznaczająca rodzaj podpisu
     */
    public void ComputeSignetureType() {
        if (doc != null) {
            type = GetXMLDocumentType();
        } else {
            type = NOTXML;
        }
    }

    /**
     * Setter do listy CRL
     *
     * @param list - lista adresów CRL
     */
    public void SetCrlList(List<String> list) {
        crlList = list;
    }

    /**
     * Getter do listy CRL
     *
     * @return list - lista adresów CRL
     */
    public List<String> GetCrlList() {
        return crlList;
    }

    /**
     * Setter w zawartość polismy
     *
     * @param status - true - podpis z polismia false - podpis bez polismy
     */
    public void SetPolicy(boolean status) {
        isPolicyInclude = status;
    }

    /**
     * Getter zawartości polismy
     *
     * @return true - podpis z polismia false - podpis bez polismy
     */
    public boolean GetPolicy() {
        return isPolicyInclude;
    }

    /**
     * Setter w zawartość CRL
     *
     * @param status - true - podpis z CRL false - podpis bez CRL
     */
    public void SetCRL(boolean status) {
        isCRLInclude = status;
    }

    /**
     * Getter zawartości CRL
     *
     * @return true - podpis z CRL false - podpis bez CRL
     */
    public boolean GetCRL() {
        return isCRLInclude;
    }

    /**
     * Setter w serwera timestamp
     *
     * @param path - adres serwera timestamp
     */
    public void SetTimeStampServer(String path) {
        timeStampServer = path;
    }

    /**
     * Getter serwera timestamp
     *
     * @return adres serwera timestamp
     */
    public String GetTimeStampServer() {
        return timeStampServer;
    }

    /**
     * Setter w serwera timestamp
     *
     * @param id - identyfikator serwera timestamp
     */
    public void SetTimePolicyID(String id) {
        timePolicyID = id;
    }

    /**
     * Getter serwera timestamp
     *
     * @return identyfikator serwera timestamp
     */
    public String GetTimePolicyID() {
        return timePolicyID;
    }

    /**
     * Setter w podpis timestampa
     *
     * @param status - true - z podpisem timestamp false - bez podpisu
     *               timestamp
     */
    public void SetTimeStamps(boolean status) {
        isTimeStampInclude = status;
    }

    /**
     * Getter podpis timestamp
     *
     * @return true - z podpisem timestamp false - bez podpisu timestamp
     */
    public boolean GetTimeStamp() {
        return isTimeStampInclude;
    }

    /**
     * Setter w podpis archiveTimestampa
     *
     * @param status - true - z podpisem archiveTimestamp false - bez podpisu
     *               archiveTimestamp
     */
    public void SetArchiveTimeStamp(boolean status) {
        isArchiveTimeStampInclude = status;
    }

    /**
     * Getter podpis archiveTimestamp
     *
     * @return true - z podpisem archiveTimestamp false - bez podpisu archiveTimestamp
     */
    public boolean GetArchiveTmeStamp() {
        return isArchiveTimeStampInclude;
    }

    /**
     * Setter w Opisu polityki bezpieczeństwa
     *
     * @param desc - Opis polityki bezpieczeństwa
     */
    public void SetPolicyDescription(String desc) {
        policyDescription = desc;
    }

    /**
     * Getter w Opisu polityki bezpieczeństwa
     *
     * @return Opis polityki bezpieczeństwa
     */
    public String GetPolicyDescription() {
        return policyDescription;
    }

    /**
     * Setter w Identyfikatora polityki bezpieczeństwa
     *
     * @param desc - Identyfikator polityki bezpieczeństwa
     */
    public void SetPolicyIdentifier(String desc) {
        policyIdentifier = desc;
    }

    /**
     * Getter w Identyfikatora polityki bezpieczeństwa
     *
     * @return Identyfikator polityki bezpieczeństwa
     */
    public String GetPolicyIdentifier() {
        return policyIdentifier;
    }

    /**
     * Setter w SPURI
     *
     * @param desc - spuri
     */
    public void SetPolicyQualifier(String desc) {
        this.policyQualifier = desc;
    }

    /**
     * Getter w SPURI
     *
     * @return wartość kwalifikatora polityki
     */
    public String GetPolicyQualifier() {
        return policyQualifier;
    }

    /**
     * Setter w Dokumentu polityki bezpieczeństwa
     *
     * @param list - Lista linków do dokumentu polityki/opisu polityki
     */
    public void SetPolicyDocReference(List<String> list) {
        policyDocReference = list;
    }

    /**
     * Getter w Dokumentu polityki bezpieczeństwa
     *
     * @return Dokument polityki bezpieczeństwa
     */
    public List<String> GetPolicyDocReference() {
        return policyDocReference;
    }

    /**
     * Metoda pobierająca obiekt X509Certifikat ze struktury XML
     *
     * @param sign - struktura przechowująca dane o podpisie
     * @return referencja do certyfikatu
     */
    public static X509Certificate GetCertificate(XMLSignature sign) {
        KeyInfo keyInfo = sign.getKeyInfo();
        List keyInfoContent = keyInfo.getContent();
        X509Data x509Data = null;
        List xData = null;

        for (int i = 0; i < keyInfoContent.size(); i++) {
            if (keyInfoContent.get(i) instanceof X509Data) {
                x509Data = (X509Data) keyInfoContent.get(i);
            }
        }

        xData = x509Data.getContent();

        for (int i = 0; i < xData.size(); i++) {
            if (xData.get(i) instanceof X509Certificate) {
                return ((X509Certificate) xData.get(i));
            }
        }

        return null;
    }

    /**
     * Metoda pobierająca identyfikator polityki podpisu
     *
     * @param signature - sygnatura
     * @return identyfikator polityki podpisu
     */
    public static SignaturePolicyIdentifier GetPolicyIdentifier(XMLSignature signature) {
        if (signature == null) {
            return null;
        }

        QualifyingProperties qp = ((iaik.xml.crypto.xades.XAdESSignature) signature).getQualifyingProperties();
        if (qp != null) {
            SignedProperties sp = qp.getSignedProperties();
            if (sp != null) {
                SignedSignatureProperties ssp = sp.getSignedSignatureProperties();
                if (ssp != null) {
                    return ssp.getSignaturePolicyIdentifier();
                }
            }
        }

        return null;
    }

    /**
     * Metoda pobierająca referencje do ceryfikatów użytych w podpisie
     *
     * @return lista ceryfikatów
     */
    public List GetCertificateList() {
        List certList = new ArrayList();
        List counterSig = null;

        if (signature == null) {
            return certList;
        }

        certList.add(GetCertificate(signature));

        QualifyingProperties qp = ((iaik.xml.crypto.xades.XAdESSignature) signature).getQualifyingProperties();
        if (qp != null) {
            UnsignedProperties up = qp.getUnsignedProperties();
            if (up != null) {
                UnsignedSignatureProperties usp = up.getUnsignedSignatureProperties();
                if (usp != null) {
                    counterSig = usp.getCounterSignatures();
                }
            }
        }

        if (counterSig != null) {
            ListIterator<CounterSignature> it = counterSig.listIterator();
            while (it.hasNext()) {
                CounterSignature cs = it.next();
                XMLSignature xmls = cs.getSignature();

                X509Certificate cert = GetCertificate(xmls);
                if (cert != null) {
                    certList.add(cert);
                }
            }
        }

        return certList;
    }

    /**
     * Metoda pobierające Timestampy
     *
     * @param signature - sygnatura
     * @return - lista znaczników czasu
     */
    public static List GetTimeStamps(XMLSignature signature) {
        List timeStamps = new ArrayList();
        QualifyingProperties qp = ((iaik.xml.crypto.xades.XAdESSignature) signature).getQualifyingProperties();
        if (qp != null) {
            UnsignedProperties up = qp.getUnsignedProperties();
            if (up != null) {
                UnsignedSignatureProperties usp = up.getUnsignedSignatureProperties();
                if (usp != null) {
                    return usp.getSignatureTimeStamps();
                }
            }
        }
        return timeStamps;
    }

    /**
     * metoda pobierająca CRL z struktury
     *
     * @param signature - sygnatura
     * @return - lista CRL
     */
    public static List GetCRLList(XMLSignature signature) {
        List crlList = new ArrayList();
        QualifyingProperties qp = ((iaik.xml.crypto.xades.XAdESSignature) signature).getQualifyingProperties();
        if (qp != null) {
            UnsignedProperties up = qp.getUnsignedProperties();
            if (up != null) {
                UnsignedSignatureProperties usp = up.getUnsignedSignatureProperties();
                if (usp != null) {
                    RevocationValues rv = usp.getRevocationValues();
                    if (rv != null) {
                        return rv.getCRLValues();
                    }
                }
            }
        }

        return crlList;
    }

    /**
     * Metoda pobierjąca listę archiwalnych Timestampów
     *
     * @param signature - sygnatura
     * @return - lista archiwalnych timestampów
     */
    public static List GetArchiveTimeStamps(XMLSignature signature) {
        List timeStamps = new ArrayList();
        QualifyingProperties qp = ((iaik.xml.crypto.xades.XAdESSignature) signature).getQualifyingProperties();
        if (qp != null) {
            UnsignedProperties up = qp.getUnsignedProperties();
            if (up != null) {
                UnsignedSignatureProperties usp = up.getUnsignedSignatureProperties();
                if (usp != null) {
                    return usp.getArchiveTimeStamps();
                }
            }
        }
        return timeStamps;
    }

    /**
     * Metoda pobierajaca liste podpisow kontrasygnowanych, lub sam podpis
     *
     * @param signature - sygnatura
     * @return - lista podpisu i kontrasygnat
     */
    public static List GetSignatureList(XMLSignature signature) {
        List signatureList = new ArrayList();
        List counterSig = null;

        if (signature == null) {
            return signatureList;
        }

        signatureList.add(signature);

        QualifyingProperties qp = ((iaik.xml.crypto.xades.XAdESSignature) signature).getQualifyingProperties();
        if (qp != null) {
            UnsignedProperties up = qp.getUnsignedProperties();
            if (up != null) {
                UnsignedSignatureProperties usp = up.getUnsignedSignatureProperties();
                if (usp != null) {
                    counterSig = usp.getCounterSignatures();
                }
            }
        }

        if (counterSig != null) {
            ListIterator<CounterSignature> it = counterSig.listIterator();
            while (it.hasNext()) {
                CounterSignature cs = it.next();
                XMLSignature xmls = cs.getSignature();
                if (xmls != null) {
                    signatureList.add(xmls);
                }
            }
        }

        return signatureList;
    }

    /**
     * Metoda do unmarshallowania podpisu
     *
     * @param sf             - fabryka sygnatur
     * @param validateContext - zawartość do sprawdzenia
     * @return - podpis XML
     * @throws MarshalException - wyjątek unmarshallingu
     */
    public XMLSignature UnmarshalSignature(XMLSignatureFactory sf, DOMValidateContext validateContext) throws MarshalException {
        if (signature == null) {
            signature = sf.unmarshalXMLSignature(validateContext);
        }

        return signature;
    }

    /**
     * Metoda pomocnicza do debugu
     */
    public static void PrintProvider() {
        Provider[] providers = Security.getProviders();
        System.out.println(providers.length);
        for (int i = 0; i < providers.length; i++) {
            System.out.println(providers[i].getName());
        }
    }

}
