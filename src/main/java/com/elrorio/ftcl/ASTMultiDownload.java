/*
 * Syntax-tree node for a multi-download statement, carrying a filter string that is null until
 * set, with visits routed to the visitor's ASTMultiDownload overload.
 */
package com.elrorio.ftcl;

public class ASTMultiDownload extends SimpleNode {

    public ASTMultiDownload(int id) {
        super(id);
    }

    public ASTMultiDownload(FTCLParser p, int id) {
        super(p, id);
    }

    public Object jjtAccept(FTCLParserVisitor visitor, Object data) throws FTCLException {
        return visitor.visit(this, data);
    }

    private String filter;

    public String getFilter() {
        return this.filter;
    }

    public void setFilter(String newValue) {
        this.filter = newValue;
    }

}
