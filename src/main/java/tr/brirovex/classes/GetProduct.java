// A product of Product's lists; Product declares lists of it but never fills or reads them.
package tr.brirovex.classes;

public class GetProduct {
}
