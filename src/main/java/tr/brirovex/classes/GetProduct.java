// Stand-in for the missing GetProduct class: Product only declares lists of it and never fills or reads them.
package tr.brirovex.classes;

public class GetProduct {
}
