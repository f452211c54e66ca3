/*
 * Turns an XML reply into a WxPayOrderObject. readXml builds a JDOM document with external
 * entities turned off and maps each direct child of the root element by its tag name. parse walks
 * that map, matches tag names without regard to case to fill the object's fields, and returns null
 * when parsing or reading fails.
 */
package sdk.impl.wx;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class WxPayParser
{

    public static Map<String, Element> readXml(String xml)
            throws JDOMException, IOException
    {
        StringReader sr = new StringReader(xml);
        InputSource is = new InputSource(sr);
        Map<String, Element> result = new HashMap<String, Element>();

        //使用Jdom解析xml，构造Document
        SAXBuilder builder = new SAXBuilder();
        // 禁止加载外部实体
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // With both entity features off, entities declared in a DOCTYPE are not loaded from
        // outside files or URLs.
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = builder.build(is);

        //获取根元素
        Element root = doc.getRootElement();

        //取根元素下的子节点
        List<Element> children = root.getChildren();
        // Removing index 0 each time visits the children in document order until the list is
        // empty.
        while (children.size() > 0) {
            Element item = children.remove(0);
            // The first element with a given name wins, so a second <mch_id> is ignored.
            if (result.get(item.getName()) == null) {
                result.put(item.getName(), item);
            }

        }
        return result;
    }

    public static WxPayOrderObject parse(String xml)
    {
        try {
            WxPayOrderObject result = new WxPayOrderObject();
            Map<String, Element> elements = readXml(xml);
            for (Iterator<String> it = elements.keySet().iterator(); it.hasNext(); ) {
                String tag = it.next();
                // Lower-casing lets MCH_ID match mch_id; tags that differ only in case are
                // separate map keys, so which one ends up in the field depends on HashMap
                // iteration order.
                String k = tag.toLowerCase();
                if (k.equals("return_code")) {
                    // True only when the text is "success" in any case, such as "SUCCESS"; a reply
                    // without return_code leaves it false.
                    result.isSuccess = elements.get(tag).getValue().toLowerCase().equals("success");
                } else if (k.equals("return_msg")) {
                    result.msg = elements.get(tag).getValue();
                } else if (k.equals("mch_id")) {
                    result.mchid = elements.get(tag).getValue();
                } else if (k.equals("nonce_str")) {
                    result.nonce_str = elements.get(tag).getValue();
                } else if (k.equals("result_code")) {
                    result.resultcode = elements.get(tag).getValue();
                } else if (k.equals("prepay_id")) {
                    result.prepayid = elements.get(tag).getValue();
                }
            }
            return result;
        } catch (JDOMException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after a parse or IO failure, so callers must check for null rather than a
        // partly filled object.
        return null;
    }
}
