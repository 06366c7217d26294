/*
 * Builds a doubly linked chain of fragments in which every node shares the chain's first node as
 * its tail and stores its own position as count; appending from the twentieth position on unlinks
 * the node just after the first.
 */
package com.brinevan.ion.models;

import com.brinevan.ion.fragments.BaseFragment;

public class FragmentNode {

    private BaseFragment fragment;
    private FragmentNode previous;
    private FragmentNode tail;
    private FragmentNode next;
    private int count;

    public FragmentNode(BaseFragment fragment) {
        this.fragment = fragment;
        tail = this;
        count = 1;
    }

    public FragmentNode(BaseFragment fragment, FragmentNode previous) {
        this.fragment = fragment;
        this.previous = previous;
        this.tail = previous.getTail();
        this.count = previous.getCount() + 1;
        this.previous.setNext(this);
        // Example: adding the twentieth node to a chain of nineteen drops the second node, leaving
        // nineteen; count is not lowered, so each later append drops one more.
        if (count >= 20) {
            dropFragmentNextToTail();
        }
    }
    
    /**
     * Links tail straight to the node two places after it, in both directions.
     */
    private void dropFragmentNextToTail() {
        FragmentNode newNext = tail.getNext().getNext();
        tail.setNext(newNext);
        newNext.setPrevious(tail);
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public FragmentNode getPrevious() {
        return previous;
    }

    public void setPrevious(FragmentNode previous) {
        this.previous = previous;
    }

    public FragmentNode getTail() {
        return tail;
    }

    public void setTail(FragmentNode tail) {
        this.tail = tail;
    }

    public FragmentNode getNext() {
        return next;
    }

    public void setNext(FragmentNode next) {
        this.next = next;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
