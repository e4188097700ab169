/*
 * Syntax-tree node for a directory listing, carrying a filter string that stays null unless
 * setFilter was called, and dispatching to the ASTDirListing visitor overload.
 */
package com.elrorio.ftcl;

public class ASTDirListing extends SimpleNode {

    public ASTDirListing(int id) {
        super(id);
    }

    public ASTDirListing(FTCLParser p, int id) {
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
